package cn.oblarex.portol;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

/**
 * 应用入口：Tinker 的宿主 Application，由它创建 IportolApplicationLike 并转发生命周期
 */
public class IportolApplication extends TinkerApplication {

	public IportolApplication() {
		super(ShareConstants.TINKER_ENABLE_ALL, "cn.oblarex.portol.IportolApplicationLike",
				"com.tencent.tinker.loader.TinkerLoader", false);
	}
}
