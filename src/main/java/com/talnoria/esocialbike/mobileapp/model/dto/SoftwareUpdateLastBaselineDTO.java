/*
 * Holds one software baseline: a name, an updated flag and an array of version entries, all final.
 * checkIsNotNull checks the whole tree, and toString prints the array's elements through
 * Arrays.toString.
 */
package com.talnoria.esocialbike.mobileapp.model.dto;

import java.util.Arrays;

public class SoftwareUpdateLastBaselineDTO {

  private final String name;
  private final boolean updated;
  private final SoftwareUpdateVersionDTO[] versionList;

  public SoftwareUpdateLastBaselineDTO(final String baselineName, final boolean isUpdated,
      final SoftwareUpdateVersionDTO[] versionList) {

    name = baselineName;
    updated = isUpdated;
    // The caller's array is stored by reference, and getVersionList hands back that same array.
    this.versionList = versionList;
  }

  /**
   * Returns false when the name or the array is null, or when any entry has a null version. An
   * empty array with a name passes. Once the result is false, the && short-circuits, so later
   * entries are not asked. Example: entries [ok, missing, ok] give true, false, false.
   */
  public boolean checkIsNotNull() {
    boolean isNotNull = getVersionList() != null && getBaselineName() != null;
    if (isNotNull) {
      for (final SoftwareUpdateVersionDTO versionDTO : getVersionList()) {
        isNotNull = isNotNull && versionDTO.checkIsNotNull();
      }
    }
    return isNotNull;
  }

  public String getBaselineName() {
    return name;
  }

  public SoftwareUpdateVersionDTO[] getVersionList() {
    return versionList;
  }

  public boolean isUpdated() {
    return updated;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("SoftwareUpdateLastBaselineDTO {");
    sb.append("name='").append(name).append('\'');
    sb.append(", updated=").append(updated);
    sb.append(", versionList=").append(Arrays.toString(versionList));
    sb.append('}');

    return sb.toString();
  }
}
