/*
 * Describes one version entry of a baseline: part number, version string, update date, changelog
 * and size, all final and set once by the constructor. Of these, only the version string counts
 * toward checkIsNotNull.
 */
package com.talnoria.esocialbike.mobileapp.model.dto;

public class SoftwareUpdateVersionDTO {

  private final long partNumber;
  private final String version;
  private final String updateDate;
  private final String changelog;
  private final long size;

  public SoftwareUpdateVersionDTO(final long partNumber, final String version, final String updateDate,
      final String changelog,
      final long size) {
    this.partNumber = partNumber;
    this.version = version;
    this.updateDate = updateDate;
    this.changelog = changelog;
    this.size = size;
  }

  /**
   * Only a null version fails. A null date or changelog still passes, and the two long fields
   * cannot be null.
   */
  public boolean checkIsNotNull() {
    return getVersion() != null;
  }

  public String getChangelog() {
    return changelog;
  }

  public long getPartNumber() {
    return partNumber;
  }

  public long getSize() {
    return size;
  }

  public String getUpdateDate() {
    return updateDate;
  }

  public String getVersion() {
    return version;
  }

  @Override
  public String toString() {
    // Each string field is wrapped in single quotes, so a null one prints as 'null'.
    final StringBuilder sb = new StringBuilder("SoftwareUpdateVersionDTO {");
    sb.append("partNumber=").append(partNumber);
    sb.append(", version='").append(version).append('\'');
    sb.append(", updateDate='").append(updateDate).append('\'');
    sb.append(", changelog='").append(changelog).append('\'');
    sb.append(", size=").append(size);
    sb.append('}');

    return sb.toString();
  }
}
