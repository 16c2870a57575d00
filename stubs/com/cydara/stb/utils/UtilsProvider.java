// Stand-in: the STB utils provider of another set-top-box app (authority com.cydara.stb.utils.provider). Its rows
// (columns type, value) are the lines "type<TAB>value" of the file named by the setting cydara.stb.utils.rows, read
// at each query; a selection "type =? " keeps the rows of that type. No file: no rows.
package com.cydara.stb.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class UtilsProvider extends ContentProvider {
    public static final String ROWS = "cydara.stb.utils.rows";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"type", "value"});
        String type = selection != null && selection.replace(" ", "").equals("type=?") ? selectionArgs[0] : null;
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty(ROWS, "")), StandardCharsets.UTF_8)) {
                String[] row = line.split("\t", 2);
                if (row.length == 2 && (type == null || type.equals(row[0]))) {
                    cursor.addRow(row);
                }
            }
        } catch (IOException e) {
            // no file: no rows
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
