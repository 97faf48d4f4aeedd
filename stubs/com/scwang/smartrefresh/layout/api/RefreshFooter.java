// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh:SmartRefreshLayout), which is not served.
// The stand-in layout shows no footer while loading more, so nothing implements this type and the
// footer callbacks of OnMultiPurposeListener are never called; it exists for their signatures.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter {
}
