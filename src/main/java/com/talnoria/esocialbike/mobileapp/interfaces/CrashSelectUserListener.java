/*
 * Callback that receives the crash contact type chosen by the user along with six text values.
 */
package com.talnoria.esocialbike.mobileapp.interfaces;

import com.talnoria.esocialbike.mobileapp.model.dto.crash.CrashContactDTO;

public interface CrashSelectUserListener {
    void onUserSelected(CrashContactDTO.CrashUserType crashUserType,String text1, String text2, String text3, String text4, String text5, String text6);
}
