/*
 * Wraps the latest software baseline, fixed at construction. checkIsNotNull reports whether that
 * baseline exists and passes its own completeness check.
 */
package com.talnoria.esocialbike.mobileapp.model.dto;

public class SoftwareUpdateInfoDTO {

  private final SoftwareUpdateLastBaselineDTO latestBaseline;

  public SoftwareUpdateInfoDTO(final SoftwareUpdateLastBaselineDTO latestBaseline) {
    this.latestBaseline = latestBaseline;
  }

  /**
   * The && short-circuits, so a null baseline returns false without calling into it.
   */
  public boolean checkIsNotNull() {
    return getLatestBaseline() != null &&
        getLatestBaseline().checkIsNotNull();
  }

  public SoftwareUpdateLastBaselineDTO getLatestBaseline() {
    return latestBaseline;
  }

  @Override
  public String toString() {
    return "SoftwareUpdateInfoDTO {" +
        "latestBaseline=" + latestBaseline +
        '}';
  }
}
