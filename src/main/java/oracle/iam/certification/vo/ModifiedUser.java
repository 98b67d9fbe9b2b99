package oracle.iam.certification.vo;

public class ModifiedUser {

    private UserAttributeValues currentValue;
    private UserAttributeValues previousValue;

    public UserAttributeValues getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(UserAttributeValues currentValue) {
        this.currentValue = currentValue;
    }

    public UserAttributeValues getPreviousValue() {
        return previousValue;
    }

    public void setPreviousValue(UserAttributeValues previousValue) {
        this.previousValue = previousValue;
    }
}
