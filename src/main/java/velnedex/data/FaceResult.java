/*
 * Carries one face or record result between Android components: ids (recordId, bizNo, ticket),
 * scores, a timestamp, file paths and a URL, signing fields, an encrypted body, extra text, a
 * status code and an error message. The caller fills it through the setters, and writeToParcel
 * with the Parcel constructor flattens and rebuilds it, so it can travel in an Intent or Bundle.
 * Nothing is validated: any field may stay null or zero, and Parcel's string methods carry a null
 * string through as null.
 */
package velnedex.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The record SDK's configuration ("sdkConfig"), filled by the caller through the setters and
 * parceled to the record pages; a new instance holds null strings and zero numbers.
 */
public class FaceResult implements Parcelable {
    /**
     * The order of these declarations does not set the parcel layout; writeToParcel does.
     */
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

    /**
     * Leaves every string null and every number zero until a setter runs.
     */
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

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setBizNo(String bizNo) {
        this.bizNo = bizNo;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setEncryptedBody(String encryptedBody) {
        this.encryptedBody = encryptedBody;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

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
        // Status is the only int, sitting between ticket and errorMsg; reading it one step earlier
        // or later would misalign every value read after it.
        dest.writeInt(this.status);
        dest.writeString(this.errorMsg);
        dest.writeString(this.signature);
        dest.writeString(this.extra);
        dest.writeString(this.sign);
        dest.writeString(this.videoUrl);
    }

    /**
     * Rebuilds an instance by reading back in writeToParcel's order; a new field needs a matching
     * write and read at the same position in both.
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

    /**
     * Parcelable requires this public static CREATOR; Android uses it to rebuild single instances
     * and typed arrays, as when getParcelableExtra reads a FaceResult.
     */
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
