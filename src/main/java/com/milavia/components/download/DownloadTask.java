/*
 * Holds the state of one download, either a video or an article image, and in equals is identified
 * by id, data type and image position. Status codes are plain ints read through the isX checks and
 * folded by getDisplayState. updateProgress refreshes progress from the saved file. File paths
 * come from StoragePaths, with a true flag for getSaveFile and getUrlFile and false for the temp
 * variants. The nested converters turn the URL list and Extra into strings, and Parcel reading and
 * writing must keep one field order.
 */
package com.milavia.components.download;

import android.os.Parcel;
import android.os.Parcelable;

import com.milavia.components.utils.StoragePaths;
import com.milavia.components.entry.TRPostContentEntry;
import com.google.gson.Gson;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class DownloadTask implements Parcelable, Comparable {

  /**
   * Nullable; DownloadTaskStore ignores tasks whose id is null, and the three-argument constructor
   * leaves it null until setId is called.
   */
  private Long id;

  /**
   * 帖子id
   */
  private Long postId;
  /**
   * Boxed so it can be null; it is compared against the TRPostContentEntry data type constants to
   * choose a video or image path, and any other value yields null files.
   */
  private Integer dataType;
  private String title;
  private String coverUrl;

  /**
   * 下载进度
   */
  private int dlProgress;

  /**
   * 状态
   */
  private int status = 0;

  /**
   * 错误码
   */
  private int code;

  /**
   * 错误信息
   */
  private String errMsg = "";
  /**
   * Sort key for compareTo, where smaller values come first.
   */
  private long addTime;
  /**
   * 任务类型，10 为视频，11 为图文
   */
  private int taskType;
  /**
   * 图文中的下载图片位置
   */
  private Integer imagePos = -1;
  /**
   * Bytes written so far; for video tasks updateProgress sets it from the saved file's length.
   */
  private long dlSaveLength;
  /**
   * Total size in bytes; progress is computed only when this is above zero, which also keeps the
   * division from hitting zero.
   */
  private long dlTotalLength;
  /**
   * 下载url
   */
  private String dlUrl;
  /**
   * 所有下载地址
   */
  private List<String> dlUrls;

  /**
   * May be null until ensureExtra is called; getExtra does not create it.
   */
  private Extra extra;

  @Override
  public int compareTo(Object o) {
    // The cast throws ClassCastException if o is not a DownloadTask.
    DownloadTask task = (DownloadTask) o;
    return compareAddTime(task);
  }

  /**
   * Returns -1 when the other task was added later, else 1: addTime 100 against 200 gives -1, so
   * Collections.sort lists the oldest first.
   */
  public int compareAddTime(DownloadTask task) {
    return task.getAddTime() > getAddTime() ? -1 : 1;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof DownloadTask)) {
      return false;
    }

    DownloadTask task = (DownloadTask) obj;
    // A null id, postId or dataType on the other task gives false before anything is compared.
    if (task.getId() == null || task.getPostId() == null || task.getDataType() == null) {
      return false;
    }

    // Matches on id, data type and image position only, so two tasks that differ in title or
    // status still count as equal.
    return task.getId().equals(getId())
        && task.getDataType().equals(getDataType())
        && task.getImagePos().equals(getImagePos());
  }

  public DownloadTask() {
  }

  /**
   * Leaves id null and imagePos at -1; set an id before DownloadTaskStore.putTask, which skips
   * tasks without one.
   */
  public DownloadTask(long postId, int dataType, int taskType) {
    this.postId = postId;
    this.dataType = dataType;
    this.taskType = taskType;
  }

  /**
   * Sets every field exactly as given with no defaults, so a null errMsg or imagePos stays null.
   */
  public DownloadTask(Long id, Long postId, Integer dataType, String title, String coverUrl,
                      int dlProgress, int status, int code, String errMsg, long addTime, int taskType,
                      Integer imagePos, long dlSaveLength, long dlTotalLength, String dlUrl, List<String> dlUrls, Extra extra) {
    this.id = id;
    this.postId = postId;
    this.dataType = dataType;
    this.title = title;
    this.coverUrl = coverUrl;
    this.dlProgress = dlProgress;
    this.status = status;
    this.code = code;
    this.errMsg = errMsg;
    this.addTime = addTime;
    this.taskType = taskType;
    this.imagePos = imagePos;
    this.dlSaveLength = dlSaveLength;
    this.dlTotalLength = dlTotalLength;
    this.dlUrl = dlUrl;
    this.dlUrls = dlUrls;
    this.extra = extra;
  }

  public boolean isWaiting() {
    return status == 1;
  }

  public boolean isPaused() {
    return status == 4;
  }

  public boolean isDownloading() {
    return status == 3;
  }

  public boolean isRetrying() {
    return status == 2;
  }

  public boolean isFailed() {
    return status == 5;
  }

  /**
   * Statuses 6 through 10 have no named check; getDisplayState folds 8 into the failure group and
   * leaves 6, 7, 9 and 10 at 0.
   */
  public boolean isStatus6() {
    return status == 6;
  }

  public boolean isStatus7() {
    return status == 7;
  }

  public boolean isStatus8() {
    return status == 8;
  }

  public boolean isStatus9() {
    return status == 9;
  }

  public boolean isStatus10() {
    return status == 10;
  }

  public boolean isVideoType() {
    return taskType == 10;
  }

  public boolean isArticleType() {
    return taskType == 11;
  }

  @Override
  public String toString() {
    return "DownloadTask{" +
        "id=" + id +
        ", postId=" + postId +
        ", dataType=" + dataType +
        ", title='" + title + '\'' +
        ", coverUrl='" + coverUrl + '\'' +
        ", dlProgress=" + dlProgress +
        ", status=" + status +
        ", code=" + code +
        ", errMsg='" + errMsg + '\'' +
        ", addTime=" + addTime +
        ", taskType=" + taskType +
        ", imagePos=" + imagePos +
        ", dlSaveLength=" + dlSaveLength +
        ", dlTotalLength=" + dlTotalLength +
        ", dlUrl='" + dlUrl + '\'' +
        ", dlUrls=" + dlUrls +
        ", extra=" + extra +
        '}';
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public Long getPostId() {
    return postId;
  }

  public Integer getDataType() {
    return dataType;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getCoverUrl() {
    return coverUrl;
  }

  public void setCoverUrl(String coverUrl) {
    this.coverUrl = coverUrl;
  }

  public int getDlProgress() {
    return dlProgress;
  }

  public void setDlProgress(int dlProgress) {
    this.dlProgress = dlProgress;
  }

  public int getStatus() {
    return status;
  }

  /**
   * 将状态归并为显示用的分组：4 失败类，1 等待/暂停，2、3 进行中，其余 0
   */
  public int getDisplayState() {
    // Example: status 8 or 5 gives 4, status 4 gives 1, status 2 gives 2, status 3 gives 3, and
    // status 0, 6, 7, 9 or 10 gives 0.
    if (isStatus8() || isFailed()) {
      return 4;
    }
    if (isWaiting() || isPaused()) {
      return 1;
    }
    if (isRetrying()) {
      return 2;
    }
    if (isDownloading()) {
      return 3;
    }

    return 0;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public int getCode() {
    return code;
  }

  public void setCode(int code) {
    this.code = code;
  }

  public String getErrMsg() {
    return errMsg;
  }

  public void setErrMsg(String errMsg) {
    this.errMsg = errMsg;
  }

  public long getAddTime() {
    return addTime;
  }

  public void setAddTime(long addTime) {
    this.addTime = addTime;
  }

  public int getTaskType() {
    return taskType;
  }

  public Integer getImagePos() {
    return imagePos;
  }

  public void setImagePos(Integer imagePos) {
    this.imagePos = imagePos;
  }

  public long getDlSaveLength() {
    return dlSaveLength;
  }

  public void setDlSaveLength(long dlSaveLength) {
    this.dlSaveLength = dlSaveLength;
  }

  public long getDlTotalLength() {
    return dlTotalLength;
  }

  public void setDlTotalLength(long dlTotalLength) {
    this.dlTotalLength = dlTotalLength;
  }

  public String getDlUrl() {
    return dlUrl;
  }

  public void setDlUrl(String dlUrl) {
    this.dlUrl = dlUrl;
  }

  public List<String> getDlUrls() {
    return dlUrls;
  }

  public void setDlUrls(List<String> dlUrls) {
    this.dlUrls = dlUrls;
  }

  public Extra getExtra() {
    return extra;
  }

  /**
   * Creates the Extra on first use and keeps it, so callers can chain setters without a null
   * check.
   */
  public Extra ensureExtra() {
    if (extra == null) {
      extra = new Extra();
    }
    return extra;
  }

  /**
   * Clears only the error code and message; status, progress and Extra are left as they are.
   */
  public void resetState() {
    setCode(0);
    setErrMsg("");
  }

  public File getSaveFile() {
    // The true flag is the only difference from getTempFile, which makes the same call with false.
    if (getDataType() == TRPostContentEntry.DATA_TYPE_VIDEO) {
      return StoragePaths.getVideoFile(getPostId(), dlUrl, true);
    } else if (getDataType() == TRPostContentEntry.DATA_TYPE_IMAGE) {
      // An imagePos of -1 is mapped to index 0 before the path is built; an imagePos of 3 stays 3.
      int itemPos = imagePos == -1 ? 0 : imagePos;
      return StoragePaths.getImageFile(getPostId(), dlUrl, itemPos, true);
    }
    // Any other data type yields null, so callers must check the result before using the file.
    return null;
  }

  /**
   * Mirrors getSaveFile but passes false instead of true to StoragePaths.
   */
  public File getTempFile() {
    if (getDataType() == TRPostContentEntry.DATA_TYPE_VIDEO) {
      return StoragePaths.getVideoFile(getPostId(), dlUrl, false);
    } else if (getDataType() == TRPostContentEntry.DATA_TYPE_IMAGE) {
      int itemPos = imagePos == -1 ? 0 : imagePos;
      return StoragePaths.getImageFile(getPostId(), dlUrl, itemPos, false);
    }
    return null;
  }

  public void updateProgress() {
    // Only video tasks with a known total are refreshed; image tasks keep their stored progress.
    if (getDlTotalLength() > 0 && isVideoType()) {
      setDlSaveLength(getSaveFile().length());
      // Multiplying before dividing keeps the percent exact in long math: 30 bytes saved of 120
      // total gives 3000 / 120 = 25.
      setDlProgress((int) (dlSaveLength * 100 / dlTotalLength));
    }

    // Runs in every case, resetting the retry count and creating Extra if it was absent.
    ensureExtra().setRetryCount(0);
  }

  /**
   * Builds the final path for the URL at position in dlUrls, returning null for an out-of-range
   * index or for another data type.
   */
  public File getUrlFile(int position) {
    if (position < 0 || position >= dlUrls.size()) {
      return null;
    }

    String url = dlUrls.get(position);

    if (getDataType() == TRPostContentEntry.DATA_TYPE_VIDEO) {
      return StoragePaths.getVideoFile(getPostId(), url, true);
    } else if (getDataType() == TRPostContentEntry.DATA_TYPE_IMAGE) {
      // Images use position itself as the item index, unlike getSaveFile, which uses imagePos.
      return StoragePaths.getImageFile(getPostId(), url, position, true);
    }

    return null;
  }

  /**
   * Same as getUrlFile but with the false flag, matching getTempFile.
   */
  public File getUrlTempFile(int position) {
    if (position < 0 || position >= dlUrls.size()) {
      return null;
    }

    String url = dlUrls.get(position);

    if (getDataType() == TRPostContentEntry.DATA_TYPE_VIDEO) {
      return StoragePaths.getVideoFile(getPostId(), url, false);
    } else if (getDataType() == TRPostContentEntry.DATA_TYPE_IMAGE) {
      return StoragePaths.getImageFile(getPostId(), url, position, false);
    }

    return null;
  }

  /**
   * Turns the URL list into one comma-separated string and back, mapping null to null both ways.
   */
  public static class StringListConverter {
    public List<String> splitUrls(String value) {
      if (value == null) {
        return null;
      }
      // Arrays.asList gives a fixed-size list, so add or remove on the result throws, and a URL
      // that contains a comma comes back as separate pieces.
      return Arrays.asList(value.split(","));
    }

    public String joinUrls(List<String> value) {
      if (value == null) {
        return null;
      }
      // Each element is followed by a comma, so [a, b] becomes a,b, with a trailing comma;
      // String.split drops the trailing empty piece and gives back [a, b], while an empty list
      // gives an empty string that splits into one empty element.
      StringBuilder sb = new StringBuilder();
      for (String val : value) {
        sb.append(val);
        sb.append(",");
      }
      return sb.toString();
    }
  }

  /**
   * Converts Extra to and from JSON with a new Gson on each call, mapping null to null both ways.
   */
  public static class ExtraJsonConverter {
    public Extra parseExtra(String value) {
      if (value == null) {
        return null;
      }
      return new Gson().fromJson(value, Extra.class);
    }

    public String toJsonString(Extra entry) {
      if (entry == null) {
        return null;
      }
      return new Gson().toJson(entry);
    }
  }

  /**
   * Uses the raw Creator type, so createFromParcel and newArray return Object and delegate to the
   * typed create overloads.
   */
  public static final Parcelable.Creator<DownloadTask> CREATOR = new Parcelable.Creator() {
    public DownloadTask create(Parcel parcel){
      return new DownloadTask(parcel);
    }

    @Override
    public Object createFromParcel(Parcel source) {
      return create(source);
    }

    @Override
    public Object[] newArray(int size) {
      return create(size);
    }

    public DownloadTask[] create(int size){
      return new DownloadTask[size];
    }
  };

  /**
   * Reads fields in exactly the order writeToParcel writes them; adding or moving a field on one
   * side without the other shifts every later value.
   */
  protected DownloadTask(Parcel in) {
    // readValue pairs with writeValue, so a null id, postId, dataType or imagePos survives the
    // round trip.
    id = (Long) in.readValue(Long.class.getClassLoader());
    postId = (Long) in.readValue(Long.class.getClassLoader());
    dataType = (Integer) in.readValue(Integer.class.getClassLoader());
    title = in.readString();
    coverUrl = in.readString();
    dlProgress = in.readInt();
    status = in.readInt();
    code = in.readInt();
    errMsg = in.readString();
    addTime = in.readLong();
    taskType = in.readInt();
    imagePos = (Integer) in.readValue(Integer.class.getClassLoader());
    dlSaveLength = in.readLong();
    dlTotalLength = in.readLong();
    dlUrl = in.readString();
    dlUrls = in.createStringArrayList();
    // Extra may be null, and writeParcelable and readParcelable carry that null through.
    extra = in.readParcelable(Extra.class.getClassLoader());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(id);
    dest.writeValue(postId);
    dest.writeValue(dataType);
    dest.writeString(title);
    dest.writeString(coverUrl);
    dest.writeInt(dlProgress);
    dest.writeInt(status);
    dest.writeInt(code);
    dest.writeString(errMsg);
    dest.writeLong(addTime);
    dest.writeInt(taskType);
    dest.writeValue(imagePos);
    dest.writeLong(dlSaveLength);
    dest.writeLong(dlTotalLength);
    dest.writeString(dlUrl);
    dest.writeStringList(dlUrls);
    dest.writeParcelable(extra, flags);
  }

  /**
   * Holds the speed sampling, timing and retry state for one task; it travels inside the parent
   * parcel and is also converted to JSON by ExtraJsonConverter.
   */
  public static class Extra implements Parcelable {
    /**
     * 当前速率计算开始时间
     */
    private long speedStartTime;
    /**
     * 当前速率计算开始下载长度
     */
    private long speedSaveLength;
    /**
     * 开始下载时间
     */
    private long startTime;
    /**
     * 下载完成时间
     */
    private long finishTime;
    /**
     * 下载速度
     */
    private long speed;
    /**
     * 本次运行下载的长度
     */
    private long sessionLength;
    /**
     * 重试次数
     */
    private int retryCount;

    public long getSpeedStartTime() {
      return speedStartTime;
    }

    public void setSpeedStartTime(long speedStartTime) {
      this.speedStartTime = speedStartTime;
    }

    public long getSpeedSaveLength() {
      return speedSaveLength;
    }

    public void setSpeedSaveLength(long speedSaveLength) {
      this.speedSaveLength = speedSaveLength;
    }

    public long getStartTime() {
      return startTime;
    }

    public void setStartTime(long startTime) {
      this.startTime = startTime;
    }

    public long getFinishTime() {
      return finishTime;
    }

    public void setFinishTime(long finishTime) {
      this.finishTime = finishTime;
    }

    public long getSpeed() {
      return speed;
    }

    public void setSpeed(long speed) {
      this.speed = speed;
    }

    public long getSessionLength() {
      return sessionLength;
    }

    public void setSessionLength(long sessionLength) {
      this.sessionLength = sessionLength;
    }

    public int getRetryCount() {
      return retryCount;
    }

    public void setRetryCount(int retryCount) {
      this.retryCount = retryCount;
    }

    @Override
    public String toString() {
      return "Extra{" +
          "speedStartTime=" + speedStartTime +
          ", speedSaveLength=" + speedSaveLength +
          ", startTime=" + startTime +
          ", finishTime=" + finishTime +
          ", speed=" + speed +
          ", retryCount=" + retryCount +
          '}';
    }

    public Extra() {
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeLong(speedStartTime);
      dest.writeLong(speedSaveLength);
      dest.writeLong(startTime);
      dest.writeLong(finishTime);
      dest.writeLong(speed);
      dest.writeLong(sessionLength);
      dest.writeInt(retryCount);
    }

    public static final Parcelable.Creator<Extra> CREATOR = new Parcelable.Creator() {

      public Extra create(Parcel parcel){
        return new Extra(parcel);
      }

      @Override
      public Object createFromParcel(Parcel source) {
        return create(source);
      }

      @Override
      public Object[] newArray(int size) {
        return create(size);
      }

      public Extra[] create(int size){
        return new Extra[size];
      }
    };

    /**
     * Reads the seven fields in writeToParcel order.
     */
    protected Extra(Parcel in) {
      speedStartTime = in.readLong();
      speedSaveLength = in.readLong();
      startTime = in.readLong();
      finishTime = in.readLong();
      speed = in.readLong();
      sessionLength = in.readLong();
      retryCount = in.readInt();
    }
  }
}
