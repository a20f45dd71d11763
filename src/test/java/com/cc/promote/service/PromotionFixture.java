package com.cc.promote.service;

import android.content.Context;
import android.content.Intent;

import com.cc.promote.Promoter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;

import server.PromotionServer;

/**
 * Test helper: writes promotion data into a folder, serves it with the promotion server stand-in
 * (the promotion host reaches it through the JVM's proxy setting), and runs DownloadService the
 * way Promoter.init starts it.
 */
public final class PromotionFixture {

    public static final String URL = "http://ad.api-host.example/squats";

    private static PromotionServer server;
    public static File served;

    private PromotionFixture() {
    }

    /** An entry of the self ads, with an icon and, when cover is set, a cover image. */
    public static String selfAd(String pkg, boolean cover) {
        return String.format(Locale.US, "{\"package\":\"%1$s\",\"market_url\":\"market://details?id=%1$s\","
                + "\"app_name\":\"Name %1$s\",\"app_des\":\"About %1$s\",\"action\":\"Get\","
                + "\"app_icon\":\"%2$s/%1$s-icon.png\",\"app_cover\":\"%3$s\"}", pkg, URL, cover ? URL + "/" + pkg + "-cover.png" : "");
    }

    /** Serves document as the promotion data, with every image it names, and runs the download. */
    public static void load(Context context, String document) throws IOException {
        serve(document);
        Promoter.init(context, URL, new File(context.getFilesDir(), "promote").getPath());
        run(context);
    }

    public static void serve(String document) throws IOException {
        stop();
        served = Files.createTempDirectory("promotion").toFile();
        File data = new File(served, "squats");
        data.mkdirs();
        Files.write(new File(data, "index.json").toPath(), document.getBytes("UTF-8"));
        for (String name : document.split("\"")) {
            if (name.startsWith(URL + "/")) {
                BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
                ImageIO.write(image, "png", new File(data, name.substring(URL.length() + 1)));
            }
        }
        server = new PromotionServer(served, 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    public static void run(Context context) {
        Robolectric.buildService(DownloadService.class).create().get().onHandleIntent(new Intent(context, DownloadService.class));
    }

    public static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }
}
