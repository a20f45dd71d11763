/*
 * Wraps the MobVista SDK for an app wall, keeping one static adapter that supplies the ids and
 * colours. initMobVistaSdk must run first: it initialises the SDK and stores the adapter, and
 * until then preloadWall and openWall only log an error. Both later calls key the wall by the
 * adapter's unit id.
 */
package cc.promote.mobvista;

import android.content.Context;
import android.util.Log;

import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.MvWallHandler;

import java.util.HashMap;
import java.util.Map;

public class MobVistaUtils {

	private static MobVistaAppWallAdapter wallAdapter;

	/**
	 * 请这个放入 application 或者程序入口进行初始化
	 * 
	 * @param context
	 * @param adapter
	 */
	public static void initMobVistaSdk(Context context,
			MobVistaAppWallAdapter adapter) {

		if (adapter == null) {
			Log.e("MobvistaUtils",
					"Adapter is null, please provide your own mobvista app wallapdater");
		} else {
			MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
			// The SDK builds its configuration map from the app id and key, and the package name
			// is written under "applicationID" before init reads the map.
			Map<String, String> map = sdk.getMVConfigurationMap(
					adapter.applicationId(), adapter.applicationKey());

			map.put("applicationID", adapter.packageName());

			sdk.init(map, context);
			// The adapter is stored only after sdk.init returns, so if init throws, the later
			// calls still see null.
			wallAdapter = adapter;
		}
	}

	/**
	 * 预先加载 App wall 数据
	 */
	public static void preloadWall() {
		if (wallAdapter == null) {
			Log.e("MobvistaUtils",
					"Adapter is null, please provide your own mobvista app wallapdater");
		} else {
			MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
			Map<String, Object> preloadMap = new HashMap<String, Object>();
			preloadMap.put("layout_type", 3);
			preloadMap.put("unit_id", wallAdapter.appWallUnitId());
			sdk.preload(preloadMap);
		}
	}

	/**
	 * 开启 mobvista 应用墙
	 * 
	 * @param context
	 */
	public static void openWall(Context context) {

		if (wallAdapter == null) {
			Log.e("MobvistaUtils",
					"Adapter is null, please provide your own mobvista app wallapdater");
		} else {
			try {

				// Starts from the SDK's own property map for the unit and overrides only the five
				// colour entries from the adapter.
				Map<String, Object> properties = MvWallHandler
						.getWallProperties(wallAdapter.appWallUnitId());

				properties.put("wall_title_background_color",
						wallAdapter.titleBackgroundColor());
				properties.put("wall_tab_background_id",
						wallAdapter.tabBackgroundColor());
				properties.put("wall_tab_line_background_id",
						wallAdapter.tabIndicateLineBackgroundColor());
				properties.put("wall_navigation_color",
						wallAdapter.navigationColor());
				properties.put("wall_status_color",
						wallAdapter.statusBarColor());

				MvWallHandler mvHandler = new MvWallHandler(properties, context);
				mvHandler.startWall();

			} catch (Exception e) {
				// Any exception from building or starting the wall is logged, and the wall does
				// not open.
				Log.e("MVActivity", "", e);
			}
		}
	}
}
