// Stands in for the Android data-binding runtime: an observable double field.
package android.databinding;

public class ObservableDouble extends BaseObservable {
    private double mValue;

    public ObservableDouble() {
    }

    public ObservableDouble(double value) {
        mValue = value;
    }

    public double get() {
        return mValue;
    }

    public void set(double value) {
        if (value != mValue) {
            mValue = value;
            notifyChange();
        }
    }
}
