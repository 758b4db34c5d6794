package com.zalrilin.qile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zalrilin.qile.Device;
import com.zalrilin.qile.JniHelper;
import com.zalrilin.qile.util.GetResource;
import com.zalrilin.qile.util.LocationPath;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

public class VersionControllerTest extends Device {

    private File root() {
        return new File(LocationPath.getRootPath(app));
    }

    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(root(), path).toPath()), "UTF-8");
    }

    private void assertDialog(String title, String content) {
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(GetResource.getResourceString(app, title), dialog.getTitle().toString());
        if (content != null) {
            assertEquals(GetResource.getResourceString(app, content), dialog.getMessage().toString());
        }
    }

    @Test
    public void installsEachNewerUpdateThenOpensTheGame() throws Exception {
        assertTrue(launch() instanceof KingOfTower);
        assertEquals("version=3\n", read("Resource/config.txt"));
        assertTrue(new File(root(), "Resource/maps/map1.txt").isFile());
        assertEquals("[{\"versionCode\":3}]", read("version/version.json"));
        assertFalse(new File(root(), "download").exists());
        assertEquals(3, JniHelper.static_runningVersion);
        assertEquals(new File(root(), "Resource").getPath(), JniHelper.static_downloadResourcePath);

        // the second start asks for updates above 3, so the broken zip of 3 is never fetched
        Files.write(new File(data, "update/3.zip").toPath(), "broken".getBytes());
        assertTrue(launch() instanceof KingOfTower);
        assertEquals(3, JniHelper.static_runningVersion);
    }

    @Test
    public void unreachableServerShowsTheUpdateListErrorWhoseButtonEnds() throws Exception {
        server.stop(0);
        Activity launcher = launch();
        assertDialog("exection_updatelist_title", "exection_updatelist_content");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void listedVersionNotAboveTheRunningOneIsNotInstalled() throws Exception {
        Files.copy(new File(data, "update/3.zip").toPath(), new File(data, "update/02.zip").toPath());
        assertFalse(launch() instanceof KingOfTower);
        assertDialog("exection_updatelist_version_title", "exection_updatelist_version_content");
        assertFalse(new File(root(), "Resource/maps/map1.txt").exists());
        assertEquals("[{\"versionCode\":2}]", read("version/version.json"));
    }

    @Test
    public void failedDownloadShowsTheUpdateProgressError() throws Exception {
        new File(root(), "download/2.zip").mkdirs();
        assertFalse(launch() instanceof KingOfTower);
        assertDialog("exection_updateprogress_title", "exection_updateprogress_content");
    }

    @Test
    public void emptyDownloadShowsTheDownloadErrorWithItsButton() throws Exception {
        Files.write(new File(data, "update/2.zip").toPath(), new byte[0]);
        launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals(GetResource.getResourceString(app, "exection_downloadfile_title"), shadowOf(dialog).getTitle().toString());
        assertEquals(GetResource.getResourceString(app, "exection_downloadfile_bt"),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void brokenZipShowsTheUnzipError() throws Exception {
        Files.write(new File(data, "update/2.zip").toPath(), "broken".getBytes());
        assertFalse(launch() instanceof KingOfTower);
        assertDialog("unzip_error_dialog_title", null);
        assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().isEmpty());
        assertFalse(new File(root(), "version/version.json").exists());
    }
}
