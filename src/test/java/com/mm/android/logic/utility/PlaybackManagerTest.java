package com.mm.android.logic.utility;

import android.app.Activity;

import com.mm.uc.PlayWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlaybackManagerTest {

    /** A missing file does not open; speed stays within 1/8..8; the position moves at the speed and the window stops at the end. */
    @Test
    public void speedIsClampedAndPlaybackStopsAtTheEnd() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayWindow window = new PlayWindow(activity);
        PlaybackManager manager = new PlaybackManager(activity);
        manager.setPlayWindow(window);
        File file = File.createTempFile("clip", ".mp4");
        FileOutputStream out = new FileOutputStream(file);
        out.write("length 4000\n".getBytes());
        out.close();
        assertEquals(-1, manager.openFile(file.getPath() + ".gone"));
        assertEquals(1, manager.openFile(file.getPath()));
        assertEquals(4000, manager.getLength());
        assertEquals(1, manager.play());
        for (int i = 0; i < 5; i++) manager.changeSpeed(true);
        assertEquals(8f, manager.getSpeed(), 0f);
        for (int i = 0; i < 8; i++) manager.changeSpeed(false);
        assertEquals(0.125f, manager.getSpeed(), 0f);
        manager.changeSpeed(true);
        manager.changeSpeed(true);
        manager.changeSpeed(true);
        assertFalse(manager.advance(1000));
        assertEquals(1000, manager.getPosition());
        assertTrue(manager.advance(3000));
        assertEquals(1, window.getPlayStatus(0));
    }
}
