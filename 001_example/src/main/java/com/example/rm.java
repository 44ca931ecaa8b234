/*
 * Loads a list of strings from an app asset chosen by the system language: "mc" when Menu reports
 * "zh", otherwise "me". rm returns the asset's lines unchanged, while rmb Base64-decodes each line
 * and splits the decoded text on newlines. The two methods share no state and can be called in any
 * order.
 */
package com.example;

import android.content.Context;
import android.util.Base64;

import com.android.support.Menu;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class rm {
    /**
     * Returns one element per text line of the asset, in file order. If opening or reading throws
     * IOException, the result is null, because moduleArray is only assigned after the whole file
     * has been read.
     */
    public static String[] rm(Context context) {
        List<String> modList = new ArrayList<>();
        String[] moduleArray = null;

        try {
            InputStream inputStream;
            if (Menu.getSystemLanguage().equals("zh")) {
                inputStream = context.getAssets().open("mc");
            } else {
                inputStream = context.getAssets().open("me");
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                modList.add(line);
            }

            moduleArray = modList.toArray(new String[0]);

            reader.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return moduleArray;
    }

    public static String[] rmb(Context context) {
        String[] moduleArray = null;

        try {
            InputStream inputStream;
            if (Menu.getSystemLanguage().equals("zh")) {
                inputStream = context.getAssets().open("mc");
            } else {
                inputStream = context.getAssets().open("me");
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            String decoded = null;
            // Each line is Base64; only the last decoded line is kept and split into entries
            while ((line = reader.readLine()) != null) {
                byte[] decodedBytes = Base64.decode(line, Base64.DEFAULT);
                decoded = new String(decodedBytes, "UTF-8");
            }

            // String.split drops trailing empty strings, so a decoded "x\ny\n" gives {"x", "y"}.
            moduleArray = decoded.split("\n");

            reader.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            // UnsupportedEncodingException is an IOException, so a failed UTF-8 conversion also
            // lands here, and the caller gets this single fixed entry instead of null.
            moduleArray = new String[]{"100_Toggle_True_aaa"};
        }

        return moduleArray;
    }
}
