package com.belribex.lolicam;

import com.cameras.dreamycam.R;

/** 存储路径工具类 */
public final class StoragePaths {

  // ==================== 路徑配置 ====================

  /** 应用根目录 */
  public static final String appDir = StorageUtil.getStorageDir(LoliCamApplication.instance).getAbsolutePath();

  /** 缓存目录 */
  public static final String cacheDir =
      appDir + "/" + LoliCamApplication.instance.getString(R.string.f4);

  /** 分享链接 */
  public static String shareUrl;

  /** 帮助页面链接 */
  public static String helpUrl;

  private static String loadShareUrl() {
    return LoliCamApplication.instance.getString(R.string.fn);
  }

  private static String loadHelpUrl() {
    return LoliCamApplication.instance.getString(R.string.fa);
  }

  // ==================== 路径获取方法 ====================

  /** 获取更新安装包(APK)的文件路径 */
  public static String getApkPath() {
    // The APK file name is read from resources on every call. appDir and cacheDir are fixed once
    // at class load.
    return appDir + "/" + LoliCamApplication.instance.getString(R.string.fo);
  }

  /** 获取文件目录绝对路径 */
  public static String getFilesDirPath() {
    return LoliCamApplication.instance.getFilesDir().getAbsolutePath();
  }

  static {
    // 在类加载时完成初始化
    shareUrl = loadShareUrl();
    // This runs after the field initializers above. All of them need LoliCamApplication.instance
    // set before this class is first touched.
    helpUrl = loadHelpUrl();
  }
}
