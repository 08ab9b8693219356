/*
 * Gives each plugin its own registrar from the registry, looked up by the plugin's fully qualified
 * class name, so the plugin can set up its channels when the host calls registerWith.
 */
package io.flutter.plugins;

import com.evrolor.ps_compose_image.PsComposeImagePlugin;

import io.flutter.plugin.common.PluginRegistry;

import jingdong.flutter.JingdongPlugin;

/**
 * Registers the app's Flutter plugins with the host activity.
 */
public final class GeneratedPluginRegistrant {
  public static void registerWith(PluginRegistry registry) {
    JingdongPlugin.registerWith(registry.registrarFor("jingdong.flutter.JingdongPlugin"));
    PsComposeImagePlugin.registerWith(registry.registrarFor("com.evrolor.ps_compose_image.PsComposeImagePlugin"));
  }
}
