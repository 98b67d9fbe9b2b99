package oracle.iam.oimcommon.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Walks a collection in batches of a size: the values of the current batch until none are left. */
public class ListBatcher<T> {

	private final List<T> values;
	private final int size;
	private int batch;

	public ListBatcher(Collection<T> values, int size) {
		this.values = values == null ? new ArrayList<T>() : new ArrayList<T>(values);
		this.size = size;
	}

	public boolean hasValues() {
		return batch * size < values.size();
	}

	public List<T> getValues() {
		return values.subList(batch * size, Math.min(values.size(), (batch + 1) * size));
	}

	public void next() {
		batch++;
	}

	public int getCurrentBatchNumber() {
		return batch;
	}

	public int getNumberOfBatches() {
		return (values.size() + size - 1) / size;
	}
}
