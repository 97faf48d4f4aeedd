// Stand-in for an internal of the Play Core library (com.google.android.play.core.tasks, not in the
// served core-common/review AARs). Only what app/text/AppHelpers.kt touches: a task object made with
// no arguments.
package com.google.android.play.core.tasks;

public class i<ResultT> {
}
