package com.vo.erdwsw.base.widget

/**
 * Switches read from the optional switch_config.json (HomeActivity.loadInternalConfigJson); the
 * values here hold when that file is absent.
 */
object SwitchConfig {
    @JvmField
    var ENABLE_LOAD_EXTERNAL_FILE_TO_EFFECT = false

    @JvmField
    var ENABLE_LOAD_EXTERNAL_FILE_TO_MAKEUP = false

    @JvmField
    var ENABLE_LOAD_EXTERNAL_FILE_TO_HAIR = false

    @JvmField
    var ENABLE_LOAD_EXTERNAL_FILE_TO_BODY = false

    @JvmField
    var ENABLE_LOAD_EXTERNAL_FILE_TO_LIGHT_MAKEUP = false

    /**
     * Longest take in milliseconds; RecordBtn stops the recording when it is reached.
     */
    @JvmField
    var VIDEO_RECORD_DURATION = 15 * 1000
}
