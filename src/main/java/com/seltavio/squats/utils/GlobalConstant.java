/*
 * Holds two server base URLs and the key name of the auto backup and restore setting.
 */
package com.seltavio.squats.utils;

public interface GlobalConstant {

    String SERVER_URL = "http://ad.api-host.example/squats";

    String DEBUG_SERVER_URL = "http://10.10.10.132:8080/squats";

    String SHOULD_AUTO_BACKUP_RESTORE = "ShouldBackupRestore";
}
