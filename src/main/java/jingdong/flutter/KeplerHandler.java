/*
 * Forwards plugin calls to the Kepler SDK and turns its asynchronous callbacks into replies on the
 * Flutter result. initSdk passes the caller's appKey and keySecret to asynchronous SDK
 * initialisation. openUrl asks the SDK's web-view service to open a page. In both cases the reply
 * comes from a listener callback after the method has returned.
 */
package jingdong.flutter;

import android.app.Application;

import com.kepler.jd.Listener.AsyncInitListener;
import com.kepler.jd.Listener.OpenAppAction;
import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class KeplerHandler {
    /**
     * This Application is set once in the constructor and passed to every SDK call.
     */
    private Application application;

    KeplerHandler(Application application){
        this.application = application;
    }

    /**
     * Failure is answered with error code "0" and success with the integer 1. Both arguments are
     * read without null checks.
     */
    public void initSdk(MethodCall call, final MethodChannel.Result result){
        String appKey = call.argument("appKey");
        String keySecret = call.argument("keySecret");
        // 初始化SDK，appKey和keySecret由调用方传入
        KeplerApiManager.asyncInitSdk(application, appKey, keySecret,
                new AsyncInitListener() {
                    @Override
                    public void onFailure() {
                        result.error("0", "初始化失败", "");
                    }

                    @Override
                    public void onSuccess() {
                        result.success(1);
                    }
                });

    }

    public void openUrl(MethodCall call, final MethodChannel.Result result){
        String url = call.argument("url");
        // Passes a newly constructed KeplerAttachParameter with no fields set here.
        KeplerApiManager.getWebViewService().openAppWebViewPage(application, url, new KeplerAttachParameter(), new OpenAppAction() {
            @Override
            public void onStatus(int i, String s) {
                // Status 0 succeeds with 1. Status 3 becomes error "422", and status 4 becomes
                // error "423" with s and the code added to its message. Status -1100 becomes error
                // "1". Any other status sends no reply from this callback.
                switch (i) {
                    case 4:
                        result.error("423", "url不在白名单，你可以手动打开以下链接地址："+s+" ,code="+i, "");
                        break;
                    case 3:
                        result.error("422", "没有安装京东", "");
                        break;
                    case 0:
                        result.success(1);
                        break;
                    case -1100:
                        result.error("1", g.c.a.a.a.b().a("kepler_check_net"), "");
                        break;
                }
            }
        });
    }
}
