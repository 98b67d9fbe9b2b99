package oracle.iam.upgrade.metadata;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * <p>
 * Java class for anonymous complex type: the parameters the scripts of one step run with.
 * 
 * <pre>
 * &lt;element name="Params"&gt;
 *   &lt;complexType&gt;
 *     &lt;sequence&gt;
 *       &lt;element name="Param" maxOccurs="unbounded" minOccurs="0"&gt;
 *         &lt;complexType&gt;
 *           &lt;simpleContent&gt;
 *             &lt;extension base="{http://www.w3.org/2001/XMLSchema}string"&gt;
 *               &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *             &lt;/extension&gt;
 *           &lt;/simpleContent&gt;
 *         &lt;/complexType&gt;
 *       &lt;/element&gt;
 *     &lt;/sequence&gt;
 *   &lt;/complexType&gt;
 * &lt;/element&gt;
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "param" })
@XmlRootElement(name = "Params")
public class Params {

	@XmlElement(name = "Param")
	protected List<Params.Param> param;

	public List<Params.Param> getParam() {
		if (param == null) {
			param = new ArrayList<>();
		}
		return this.param;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "value" })
	public static class Param {

		@XmlValue
		protected String value;
		@XmlAttribute(required = true)
		protected String name;

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public void setName(String value) {
			this.name = value;
		}
	}

}
