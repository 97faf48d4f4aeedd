/*
 * Nests the crash settings under the JSON key crash; the field is null when that key is absent.
 */
package com.talnoria.esocialbike.mobileapp.model.dto.account.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EsbParam {

    @Expose
    @SerializedName("crash")
    private CrashParam crash;

    public CrashParam getCrash() {
        return crash;
    }

    public void setCrash(CrashParam crash) {
        this.crash = crash;
    }
}
