package app.auth;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A search term of a default activity (table default_search_terms); the id is set once stored.
 */
public class IdLabel implements Parcelable {

    private int id;

    private String label;

    public IdLabel(String label) {
        this.label = label;
    }

    protected IdLabel(Parcel in) {
        id = in.readInt();
        label = in.readString();
    }

    public static final Creator<IdLabel> CREATOR = new Creator<IdLabel>() {
        @Override
        public IdLabel createFromParcel(Parcel in) {
            return new IdLabel(in);
        }

        @Override
        public IdLabel[] newArray(int size) {
            return new IdLabel[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(label);
    }
}
