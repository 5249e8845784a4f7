/*
 * Carries three integers through an Android Parcel, writing and reading them in one fixed order so
 * an instance can be flattened and rebuilt intact.
 */
package tended.tended.utils.flowview;

import android.os.Parcel;
import android.os.Parcelable;

class FlowItem implements Parcelable {

    private int firstValue;
    private int secondValue;
    private int thirdValue;

    FlowItem(int firstValue, int secondValue, int thirdValue) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
    }

    /**
     * Reads the fields in the order writeToParcel writes them; changing one order without the
     * other would swap values on restore.
     */
    private FlowItem(Parcel in) {
        firstValue = in.readInt();
        secondValue = in.readInt();
        thirdValue = in.readInt();
    }

    int getSecondValue() {
        return secondValue;
    }

    int getThirdValue() {
        return thirdValue;
    }

    int getFirstValue() {
        return firstValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(firstValue);
        dest.writeInt(secondValue);
        dest.writeInt(thirdValue);
    }

    /**
     * The platform uses this to rebuild single instances through the private constructor and to
     * allocate typed arrays.
     */
    public static final Creator<FlowItem> CREATOR = new Creator<FlowItem>() {
        @Override
        public FlowItem createFromParcel(Parcel source) {
            return new FlowItem(source);
        }

        @Override
        public FlowItem[] newArray(int size) {
            return new FlowItem[size];
        }
    };
}
