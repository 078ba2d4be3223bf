/*
 * Holds a start and end time as immutable strings with value equality. startTime is required and
 * endTime may be null, so only endTime gets null-aware comparison and hashing. The strings are
 * kept as given, with no parsing and no check of order between the two.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

final class AutoValue_PersonalContentsJson_TimestampsJson extends PersonalContentsJson.TimestampsJson {

  private final String startTime;
  private final String endTime;

  AutoValue_PersonalContentsJson_TimestampsJson(
      String startTime,
      String endTime) {
    // A null startTime throws NullPointerException. A null endTime is stored, and toString then
    // prints it as "null".
    if (startTime == null) {
      throw new NullPointerException("Null startTime");
    }
    this.startTime = startTime;
    this.endTime = endTime;
  }

  @Override
  public String getStartTime() {
    return startTime;
  }

  @Override
  public String getEndTime() {
    return endTime;
  }

  @Override
  public String toString() {
    return "TimestampsJson{"
         + "startTime=" + startTime + ", "
         + "endTime=" + endTime
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PersonalContentsJson.TimestampsJson) {
      PersonalContentsJson.TimestampsJson that = (PersonalContentsJson.TimestampsJson) o;
      return (this.startTime.equals(that.getStartTime()))
           && ((this.endTime == null) ? (that.getEndTime() == null) : this.endTime.equals(that.getEndTime()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= startTime.hashCode();
    h *= 1000003;
    // A missing endTime adds 0 to the hash.
    h ^= (endTime == null) ? 0 : endTime.hashCode();
    return h;
  }

}
