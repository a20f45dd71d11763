package cc.promote.mobvista;

/**
 * Supplies the ids and colors that MobVistaUtils hands to the MobVista SDK. Each color is passed
 * through as a plain int.
 */
public interface MobVistaAppWallAdapter {

	/**
	 * 获取当前包名
	 * 
	 * @return
	 */
	String packageName();

	/**
	 * 获取当前的 app wall unit id
	 * 
	 * @return
	 */
	String appWallUnitId();

	/**
	 * app id
	 * 
	 * @return
	 */
	String applicationId();

	/**
	 * app key
	 * 
	 * @return
	 */
	String applicationKey();

	/**
	 * 标题栏显示
	 * 
	 * @return
	 */
	int titleBackgroundColor();

	/**
	 * 页面开始位置栏目背景设置
	 * 
	 * @return
	 */
	int tabBackgroundColor();

	/**
	 * 页面开始位置栏目指示条背景设置
	 * 
	 * @return
	 */
	int tabIndicateLineBackgroundColor();

	/**
	 * 虚拟键背景
	 * 
	 * @return
	 */
	int navigationColor();

	/**
	 * 状态栏背景
	 * 
	 * @return
	 */
	int statusBarColor();
}
