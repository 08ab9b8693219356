// Stand-in for Flutter's v1 FlutterActivity: shows a FlutterView and is the plugins' registry.
package io.flutter.app;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.view.FlutterView;

public class FlutterActivity extends Activity implements PluginRegistry {
    private FlutterView flutterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterView = new FlutterView(this);
        setContentView(flutterView);
    }

    public FlutterView getFlutterView() {
        return flutterView;
    }

    /**
     * Unlike Flutter, which rejects a reused plugin key, this returns a new two-method registrar
     * every call.
     */
    @Override
    public Registrar registrarFor(String pluginKey) {
        return new Registrar() {
            @Override
            public Activity activity() {
                return FlutterActivity.this;
            }

            @Override
            public BinaryMessenger messenger() {
                return flutterView;
            }
        };
    }
}
