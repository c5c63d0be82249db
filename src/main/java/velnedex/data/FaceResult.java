package velnedex.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable result with getters only. Fields are filled only by parceling; a new instance holds
 * null strings and zero numbers.
 */
public class FaceResult implements Parcelable {
    private String recordId;
    private String bizNo;
    private float score;
    private float confidence;
    private long timestamp;
    private String videoPath;
    private String imagePath;
    private String videoUrl;
    private String encryptedBody;
    private String ticket;
    private String sign;
    private String signature;
    private String extra;
    private int status;
    private String errorMsg;

    public FaceResult() {
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getSign() {
        return sign;
    }

    public int getStatus() {
        return status;
    }

    public String getSignature() {
        return signature;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public float getConfidence() {
        return confidence;
    }

    public String getRecordId() {
        return recordId;
    }

    public String getTicket() {
        return ticket;
    }

    public String getEncryptedBody() {
        return encryptedBody;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getBizNo() {
        return bizNo;
    }

    public String getExtra() {
        return extra;
    }

    public float getScore() {
        return score;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Write order must match the reads in FaceResult(Parcel) exactly. It differs from the
     * declaration order, so add any new field at the same position in both. Null strings
     * round-trip as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.recordId);
        dest.writeString(this.bizNo);
        dest.writeFloat(this.score);
        dest.writeFloat(this.confidence);
        dest.writeLong(this.timestamp);
        dest.writeString(this.videoPath);
        dest.writeString(this.imagePath);
        dest.writeString(this.encryptedBody);
        dest.writeString(this.ticket);
        dest.writeInt(this.status);
        dest.writeString(this.errorMsg);
        dest.writeString(this.signature);
        dest.writeString(this.extra);
        dest.writeString(this.sign);
        dest.writeString(this.videoUrl);
    }

    /**
     * Reads must follow writeToParcel's order. A single mismatch shifts every later value into the
     * wrong field.
     */
    protected FaceResult(Parcel in) {
        this.recordId = in.readString();
        this.bizNo = in.readString();
        this.score = in.readFloat();
        this.confidence = in.readFloat();
        this.timestamp = in.readLong();
        this.videoPath = in.readString();
        this.imagePath = in.readString();
        this.encryptedBody = in.readString();
        this.ticket = in.readString();
        this.status = in.readInt();
        this.errorMsg = in.readString();
        this.signature = in.readString();
        this.extra = in.readString();
        this.sign = in.readString();
        this.videoUrl = in.readString();
    }

    public static final Creator<FaceResult> CREATOR = new Creator<FaceResult>() {
        @Override
        public FaceResult createFromParcel(Parcel source) {
            return new FaceResult(source);
        }

        @Override
        public FaceResult[] newArray(int size) {
            return new FaceResult[size];
        }
    };
}
