/*
 * Builds an equalizer panel for one audio session. create() stores the session id in the fragment
 * arguments, and onCreateView() opens an Equalizer on that session and adds a centre-frequency
 * label and a slider for each band. Each slider's BandListener writes its level back as it moves,
 * and onDestroyView() releases the Equalizer. The colours are static fields, so they are shared by
 * every dialog and must be set before the view is built.
 */
package equalizer;

import android.content.res.ColorStateList;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * Equalizer of an audio session: one slider a band of android.media.audiofx.Equalizer, labelled
 * with the band's centre frequency, in the colours set on the class before create().
 */
public class EqualizerDialog extends DialogFragment {

    /**
     * These are read only in onCreateView(), so a change made after the view exists does not reach
     * that view.
     */
    public static int backgroundColor;
    public static int highlightColor;
    public static int textColor;
    public static int sliderColor;
    public static int labelColor;

    public Equalizer equalizer;

    /** Holds the audio session id for create(). */
    public static class EqualizerBuilder {
        public int sessionId;
    }

    public static EqualizerBuilder builder() {
        return new EqualizerBuilder();
    }

    public static void setSliderColor(int color) {
        sliderColor = color;
    }

    public static void setLabelColor(int color) {
        labelColor = color;
    }

    public static EqualizerDialog create(int sessionId) {
        EqualizerDialog dialog = new EqualizerDialog();
        Bundle args = new Bundle();
        // The id is kept in the arguments rather than in a field, so it survives the fragment
        // being recreated.
        args.putInt("sessionId", sessionId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The equalizer uses priority 0 and the session id from create(). Enabling it applies the
        // band levels to that session's audio.
        equalizer = new Equalizer(0, requireArguments().getInt("sessionId"));
        equalizer.setEnabled(true);
        short[] range = equalizer.getBandLevelRange();

        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(backgroundColor);
        layout.setPadding(32, 32, 32, 32);

        TextView title = new TextView(requireContext());
        title.setText("Equalizer");
        title.setTextColor(textColor);
        layout.addView(title);

        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            TextView label = new TextView(requireContext());
            // getCenterFreq returns milliHertz, so dividing by 1000 gives Hz; for example, 60000
            // becomes "60 Hz".
            label.setText(equalizer.getCenterFreq(band) / 1000 + " Hz");
            label.setTextColor(labelColor);
            layout.addView(label);

            SeekBar slider = new SeekBar(requireContext());
            // SeekBar progress starts at 0, so levels are shifted by the range minimum. With a
            // range of -1500..1500 millibels, the max is 3000 and a level of 0 shows as progress
            // 1500.
            slider.setMax(range[1] - range[0]);
            slider.setProgress(equalizer.getBandLevel(band) - range[0]);
            slider.setProgressTintList(ColorStateList.valueOf(sliderColor));
            slider.setThumbTintList(ColorStateList.valueOf(highlightColor));
            slider.setOnSeekBarChangeListener(new BandListener(band, range[0]));
            layout.addView(slider);
        }

        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released together with the view, since each onCreateView() opens a new Equalizer.
        equalizer.release();
    }

    /** Sets its band's level (millibels) from the slider. */
    public class BandListener implements SeekBar.OnSeekBarChangeListener {

        public short band;
        public short minLevel;

        public BandListener(short band, short minLevel) {
            this.band = band;
            this.minLevel = minLevel;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Reverses the shift made in onCreateView(): progress 1500 with minLevel -1500 sets 0
            // millibels. This also runs for programmatic progress changes, because fromUser is not
            // checked.
            equalizer.setBandLevel(band, (short) (progress + minLevel));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }
}
