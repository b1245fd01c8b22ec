package com.lorreno.common.talk;

/** Stand-in for the talk library's listener (com.lorreno.common.talk): talk results, code and source type. */
public interface TalkerListener {
    void onTalkResult(String code, int type);
}
