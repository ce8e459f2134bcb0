package com.bralelix.wakelockdetector.knowledgebase;

import java.util.Locale;

/**
 * A wake lock tag of a knowledge base entry
 */
public final class WakelockTag {

  /**
   * The rowid in knowledgemain, usable with KnowledgeBaseHelper.getKnowledge.
   */
  private Integer rowId;
  private String packageName;
  private String wakelockTag;

  /**
   * C'tor
   * 
   * @param rowId
   *          The knowledge base row id
   * @param packageName
   *          The applications package name
   * @param wakelockTag
   *          The application's wake lock tag
   */
  public WakelockTag(Integer rowId, String packageName, String wakelockTag) {

    this.rowId = rowId;
    this.packageName = packageName;
    this.wakelockTag = wakelockTag;
  }

  /**
   * @return Returns the applications packageName
   */
  public String getPackageName() {

    return packageName;
  }

  /**
   * @return Returns the applications wake lock tag
   */
  public String getWakelockTag() {

    return wakelockTag;
  }

  /**
   * @return Returns the row id this object represents
   */
  public Integer getRowId() {

    return rowId;
  }

  @Override
  public boolean equals(Object o) {

    // Equality ignores rowId and letter case, so the same package and tag from different rows are
    // equal.
    if (!(o instanceof WakelockTag)) return false;

    WakelockTag other = (WakelockTag) o;
    if (other == this) { return true; }
    return this.packageName.equalsIgnoreCase(other.packageName)
        && this.wakelockTag.equalsIgnoreCase(other.wakelockTag);
  }

  @Override
  public int hashCode() {

    // rowId and letter case are left out, as in equals.
    int hash = 31 * this.wakelockTag.toLowerCase(Locale.ROOT).hashCode()
        + this.packageName.toLowerCase(Locale.ROOT).hashCode();
    return hash;
  }
}
