/*
 * Robolectric tests for the equalizer screen, run under a shadow that gives the equalizer a band
 * level range of -1500 to 1500 millibels. openScreen starts the bound service, builds the activity
 * and keeps its band controller and preset panel. The tests drive the on/off switch, the band
 * sliders and the preset list with its add, rename and delete dialogs, along with the bass and
 * virtualizer arcs and the volume bar. They then read effect levels, views and the "eqoff",
 * "index" and "equalizerlist" preferences. holder lays a list out to reach a row, latestDialog
 * idles and fetches the newest dialog, positive confirms it and touchTop sends a real tap through
 * the window.
 */
package brivador.blackmusicplayer.equalizer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.equalizer.EqualizerController;
import app.equalizer.EqualizerPanel;
import app.equalizer.EqualizerPreset;
import app.model.EqualizerManager;
import brivador.musicplayer.blackmusicplayer.R;
import testutil.BoundService;

import com.alibaba.fastjson.JSON;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BlackEqualizerActivityTest.DeviceEqualizer.class)
public class BlackEqualizerActivityTest {

    /** Robolectric's equalizer with a device's band level range, -1500 to 1500 mB. */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
            // The parameter arrives as the bytes of its int id; only the level-range request is
            // answered here, and every other parameter goes to the standard shadow.
            if (param.equals(ByteBuffer.wrap(AudioEffect.intToByteArray(Equalizer.PARAM_LEVEL_RANGE)))) {
                // The reply is two 16-bit values, min then max, giving sliders a span of 3000 mB:
                // progress 0 is -1500 and progress 3000 is 1500.
                return Optional.of(ByteBuffer.wrap(AudioEffect.concatArrays(
                        AudioEffect.shortToByteArray((short) -1500), AudioEffect.shortToByteArray((short) 1500))));
            }
            return super.getDefaultParameter(param);
        }
    }

    private BlackEqualizerActivity activity;
    private EqualizerController controller;
    private EqualizerPanel panel;

    @Before
    public void openScreen() {
        // The system creates the service on BIND_AUTO_CREATE and hands its binder to the screen.
        BoundService.start();
        activity = Robolectric.buildActivity(BlackEqualizerActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        // Kept so each test reads the same controller and panel the screen uses.
        controller = activity.equalizerPanel;
        panel = activity.presetPanel;
    }

    @Test
    public void switchTurnsEffectsOffAndOn() {
        // One click from the default state stores false under "eqoff" and shows the shading view
        // over the controls.
        activity.eqSwitch.performClick();
        assertFalse(activity.prefs.getBoolean("eqoff", true));
        assertEquals(View.VISIBLE, activity.eqBackground.getVisibility());
        // while off, a preset tap and a touch on a shaded slider leave the effects off
        holder(panel.recyclerView, 3).itemView.performClick();
        shadowOf(getMainLooper()).idle();
        // The touch goes to the parent of band 2's slider, through the root view, so the shading
        // view on top is what receives it.
        touchTop((View) controller.recyclerView.getChildAt(2).findViewById(R.id.equalizer_mySeekBar).getParent());
        assertFalse(controller.equalizer.getEnabled() || controller.bassBoost.getEnabled()
                || controller.virtualizer.getEnabled());

        // a screen opened while off applies the preset's levels and strengths when switched on
        openScreen();
        activity.eqSwitch.performClick();
        assertTrue(activity.prefs.getBoolean("eqoff", false));
        assertEquals(View.GONE, activity.eqBackground.getVisibility());
        assertTrue(controller.equalizer.getEnabled() && controller.bassBoost.getEnabled()
                && controller.virtualizer.getEnabled());
        assertEquals(1100, controller.equalizer.getBandLevel((short) 4));
        assertEquals(100, controller.bassBoost.getRoundedStrength());
        assertEquals(72, controller.virtualizer.getRoundedStrength());
    }

    @Test
    public void eachSliderMovesItsOwnBandAndMakesTheCustomPreset() {
        // A preset named "Mine" is added first, at position 13, so the check below shows that
        // moving a slider leaves it unchanged.
        panel.addButton.performClick();
        positive(latestDialog(), "Mine");
        EqualizerController.BandAdapter.BandViewHolder row =
                (EqualizerController.BandAdapter.BandViewHolder) holder(controller.recyclerView, 2);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(row.bandSeekBar).getOnSeekBarChangeListener();
        // The listener is called by hand in a drag's order: start, a change marked fromUser, then
        // stop. setProgress alone sets only the bar.
        listener.onStartTrackingTouch(row.bandSeekBar);
        row.bandSeekBar.setProgress(2100);
        listener.onProgressChanged(row.bandSeekBar, 2100, true);
        listener.onStopTrackingTouch(row.bandSeekBar);

        // Progress 2100 minus the 1500 offset gives 600 mB on band 2. The label is 600 / 100 as
        // "6DB", and the graph value is 2100 / 100 = 21.0.
        assertEquals(600, controller.equalizer.getBandLevel((short) 2));
        assertEquals("6DB", row.curPosText.getText().toString());
        assertEquals(21.0, controller.graphView.values.get(2), 0.001);
        assertEquals(activity.getString(R.string.eq_custom), panel.titleText.getText().toString());
        // The change is stored in preset 0, which becomes the selected custom preset. It holds 600
        // at band 2 and 900 at band 4, while "Mine" at 13 still has 0 at band 2.
        assertEquals(0, activity.prefs.getInt("index", -1));
        List<EqualizerPreset> kept = JSON.parseArray(activity.prefs.getString("equalizerlist", null), EqualizerPreset.class);
        assertEquals(600, (short) kept.get(0).bands.get(2));
        assertEquals(900, (short) kept.get(0).bands.get(4));
        assertEquals(0, (short) kept.get(13).bands.get(2));
    }

    @Test
    public void presetsApplySaveRenameAndDelete() {
        // Thirteen built-in presets fill positions 0 to 12; added presets start at 13.
        assertEquals(13, panel.adapter.getItemCount());
        panel.titleText.performClick();
        holder(panel.recyclerView, 3).itemView.performClick();
        assertEquals(3, activity.prefs.getInt("index", -1));
        assertEquals(activity.getString(R.string.eq_Dance), panel.titleText.getText().toString());
        assertEquals(1100, controller.equalizer.getBandLevel((short) 4));

        panel.addButton.performClick();
        // A name of only spaces is rejected with the eq_empty toast, and the count stays 13.
        positive(latestDialog(), "  ");
        assertEquals(activity.getString(R.string.eq_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(13, panel.adapter.getItemCount());
        panel.addButton.performClick();
        positive(latestDialog(), "Mine");
        // The new preset is added at 13, selected, and takes the current levels, so band 4 keeps
        // Dance's 1100.
        assertEquals(13, activity.prefs.getInt("index", -1));
        assertEquals("Mine", panel.titleText.getText().toString());
        // A fresh manager over the same preferences sees 14 presets, showing the addition was
        // stored.
        EqualizerManager reopened = new EqualizerManager(activity.prefs, activity, new MediaPlayer());
        assertEquals(14, reopened.presets.size());
        assertEquals("Mine", reopened.presets.get(13).name);
        assertEquals(1100, (short) reopened.presets.get(13).bands.get(4));

        // A long click opens a list dialog: item 0 renames and item 1 deletes, each confirmed with
        // the positive button; positive with null types nothing.
        holder(panel.recyclerView, 13).itemView.performLongClick();
        latestDialog().getListView().performItemClick(null, 0, 0);
        positive(latestDialog(), "Ours");
        assertEquals("Ours", panel.titleText.getText().toString());
        assertEquals("Ours", JSON.parseArray(activity.prefs.getString("equalizerlist", null), EqualizerPreset.class).get(13).name);

        holder(panel.recyclerView, 13).itemView.performLongClick();
        latestDialog().getListView().performItemClick(null, 1, 0);
        positive(latestDialog(), null);
        assertEquals(13, panel.adapter.getItemCount());
        assertEquals(13, JSON.parseArray(activity.prefs.getString("equalizerlist", null), EqualizerPreset.class).size());
        // the deleted preset was selected: Normal, at the stored index 1, is selected and applied
        assertEquals(1, activity.prefs.getInt("index", -1));
        assertEquals(activity.getString(R.string.eq_Normal), panel.titleText.getText().toString());
        // The radio button, savedIndex and the band 4 level of 900 show that Normal is both marked
        // and applied.
        assertTrue(((EqualizerPanel.PresetAdapter.PresetViewHolder) holder(panel.recyclerView, 1)).radioButton.isChecked());
        assertEquals(1, panel.savedIndex);
        assertEquals(900, controller.equalizer.getBandLevel((short) 4));

        // deleting a preset above the selected one keeps the selection on the same preset
        panel.addButton.performClick();
        positive(latestDialog(), "A");
        panel.addButton.performClick();
        positive(latestDialog(), "B");
        // A is added at 13 and B at 14, and B ends selected. Deleting A at 13 shifts B down, so
        // the stored and selected index both become 13.
        holder(panel.recyclerView, 13).itemView.performLongClick();
        latestDialog().getListView().performItemClick(null, 1, 0);
        positive(latestDialog(), null);
        assertEquals(13, activity.prefs.getInt("index", -1));
        assertEquals(13, panel.selectedIndex);
    }

    @Test
    public void arcsSetBassAndVirtualizerStrengthInPercent() {
        // Touching just above the arc's centre is half way along it: 50% shown, and strength 500,
        // ten times the percent.
        touchTop(controller.bassSeekArc);
        assertEquals("50%", controller.bassValueText.getText().toString());
        assertEquals(500, controller.bassBoost.getRoundedStrength());
        touchTop(controller.virtualizerSeekArc);
        assertEquals("50%", controller.virtualizerValueText.getText().toString());
        assertEquals(500, controller.virtualizer.getRoundedStrength());
    }

    @Test
    public void volumeBarSetsAndFollowsTheMusicVolume() {
        int max = activity.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Setting the bar to 3 sets the music stream volume to 3. The label is the integer percent
        // 3 * 100 / max.
        activity.volumeSeekBar.setProgress(3);
        assertEquals(3, activity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(3 * 100 / max + " %", activity.volumeText.getText().toString());

        // The volume is changed outside the bar and announced with the volume-changed broadcast;
        // the receiver moves the bar to max and shows "100 %".
        activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        activity.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        shadowOf(getMainLooper()).idle();
        assertEquals(max, activity.volumeSeekBar.getProgress());
        assertEquals("100 %", activity.volumeText.getText().toString());
    }

    private static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        // Scrolling first and laying out at an exact 1000 by 1000 makes the RecyclerView bind the
        // holder at position. Without a layout, findViewHolderForAdapterPosition returns null.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static AlertDialog latestDialog() {
        // The click that opens a dialog posts its work, so the looper idles before the newest
        // dialog is fetched.
        shadowOf(getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    // Types the name, if any, into the dialog's field and presses its positive button.
    private static void positive(AlertDialog dialog, String name) {
        if (name != null) {
            // This is the AlertDialog's custom-view frame; its first child is cast to the name
            // field.
            ViewGroup custom = dialog.findViewById(androidx.appcompat.R.id.custom);
            ((EditText) custom.getChildAt(0)).setText(name);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    // Touches the window a little above the view's middle (on an arc, half way along its 270
    // degrees), so whatever is drawn on top takes the touch.
    private static void touchTop(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f - 10;
        // Both events use time 0 and the same point, a tap with no movement, and dispatching from
        // the root view lets hit testing pick the top-most view there.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }
}
