package com.valvotix.CrossHtmlVideo;

import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.renvovia.plugins.zipFileReader.UnzipPlugin;
import com.renvovia.plugins.zipFileReader.UnzipUtil;
import com.valvotix.baseutils.ConstantData;

import ibase.android.visionassistant.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Shows the HTML content of "zipFileName" (a .zip is extracted beside itself and its index page
 * shown) and keeps its session log under "content_id". Every page shown is sent to the watch's
 * HtmlPlayerActivity on /message: "Remote;title;path" and one line per link, or for an image
 * "Remote;name;path", "Image" and its Base64. The watch answers "connect", "path\nentry" for a
 * chosen link, "goBack", "home" and "forward"; the BLE side sends ConstantData.FORWARD and
 * BACKWARD. Leaving sends "doneclick" with "functionname".
 */
public class BTLEHtmlPlayerActivity extends RemotePlayerActivity {

    private static final String TAG = "BTLEHtmlPlayerActivity";

    private WebView mWebView;
    private String homePage;
    /**
     * Files shown (pages and images) and the index of the one showing, for back and forward.
     */
    private final ArrayList<String> history = new ArrayList<>();
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_btle_html_player);
        startRemote();

        mWebView = findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links tapped on the phone go through the history too, so the watch follows them.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if ("file".equals(uri.getScheme())) {
                    showFile(uri.getPath(), true);
                    return true;
                }
                return false;
            }
        });


        log("Opened " + getIntent().getStringExtra("fileName"));
        homePage = openContent(getIntent().getStringExtra("zipFileName"));
        showFile(homePage, true);
    }

    /**
     * Returns the file path of the page to show first; a .zip is extracted into the folder named
     * after it, as UnzipPlugin does.
     */
    private String openContent(String content) {
        Uri uri = Uri.parse(content);
        String path = "file".equals(uri.getScheme()) ? uri.getPath() : content;
        if (path.contains(".zip")) {
            String destination = UnzipPlugin.removeExtension(path) + "/";
            try {
                new UnzipUtil(path, destination);
            } catch (IOException e) {
                Log.e(TAG, "openContent: " + e.getMessage());
            }
            String htmlFile = UnzipUtil.getHtmlFile();
            return destination + (htmlFile != null && new File(destination, htmlFile).isFile() ? htmlFile : "index.html");
        }
        return path;
    }

    private void showFile(String path, boolean addToHistory) {
        if (addToHistory) {
            while (history.size() > current + 1) {
                history.remove(history.size() - 1);
            }
            history.add(path);
            current = history.size() - 1;
        }
        mWebView.loadUrl(Uri.fromFile(new File(path)).toString());
        log("Shown " + new File(path).getName());
        sendPage();
    }

    @Override
    public void onConnected(Bundle bundle) {
        super.onConnected(bundle);
        sendPage();
    }

    @Override
    protected void onCommand(String command) {
        if (command == null) {
            return;
        }
        if (command.contains("\n")) {
            // "path\nentry": the entry is a link text, or the href of a textless image link, of
            // the page showing.
            openLink(command.substring(command.indexOf('\n') + 1));
        } else if (command.equals("goBack") || command.equals(ConstantData.BACKWARD)) {
            if (current > 0) {
                current--;
            }
            showFile(history.get(current), false);
        } else if (command.equals("forward") || command.equals(ConstantData.FORWARD)) {
            if (current < history.size() - 1) {
                current++;
            }
            showFile(history.get(current), false);
        } else if (command.equals("home")) {
            showFile(homePage, true);
        } else if (command.equals("connect")) {
            sendPage();
        }
    }

    private void openLink(String entry) {
        File page = new File(history.get(current));
        try {
            Document document = Jsoup.parse(page, "UTF-8", page.toURI().toString());
            for (Element link : document.select("a[href]")) {
                String text = link.text();
                if (entry.equals(text) || (text.isEmpty() && entry.equals(link.attr("href")))) {
                    Uri target = Uri.parse(link.absUrl("href"));
                    if ("file".equals(target.getScheme()) && new File(target.getPath()).isFile()) {
                        showFile(target.getPath(), true);
                    }
                    return;
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "openLink: " + e.getMessage());
        }
    }

    private static boolean isImage(String path) {
        String name = path.toLowerCase();
        return name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg");
    }

    /**
     * Sends the file showing to the watch, read and sent on its own thread.
     */
    private void sendPage() {
        if (current < 0 || !mApiClient.isConnected()) {
            return;
        }
        final String path = history.get(current);
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                StringBuilder message = new StringBuilder(ConstantData.REMOTENAME);
                try {
                    if (isImage(path)) {
                        byte[] bytes = new byte[(int) file.length()];
                        DataInputStream input = new DataInputStream(new FileInputStream(file));
                        input.readFully(bytes);
                        input.close();
                        message.append(file.getName()).append(';').append(path)
                                .append("\nImage\n").append(Base64.encodeToString(bytes, Base64.DEFAULT));
                    } else {
                        Document document = Jsoup.parse(file, "UTF-8");
                        message.append(document.title().replace(';', ',')).append(';').append(path);
                        for (Element link : document.select("a[href]")) {
                            message.append('\n').append(link.outerHtml().replace('\n', ' '));
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, "sendPage: " + e.getMessage());
                    return;
                }
                NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mApiClient).await();
                for (Node node : nodes.getNodes()) {
                    Wearable.MessageApi.sendMessage(mApiClient, node.getId(), WEAR_MESSAGE_PATH, message.toString().getBytes()).await();
                }
            }
        }).start();
    }
}
