package widget;

import com.google.android.material.slider.Slider;

/**
 * Sets a {@link Slider}'s range and value without breaking its rule that the value lies within
 * valueFrom..valueTo and valueFrom is below valueTo (the Slider throws when it draws otherwise).
 * Values outside the range are clamped; a range that would be empty is ignored.
 */
public final class SliderUtils {
    private SliderUtils() {
    }

    public static void setValueFrom(Slider slider, float valueFrom) {
        if (valueFrom >= slider.getValueTo()) {
            return;
        }
        if (slider.getValue() < valueFrom) {
            slider.setValue(valueFrom);
        }
        slider.setValueFrom(valueFrom);
    }

    public static void setValueTo(Slider slider, float valueTo) {
        if (valueTo <= slider.getValueFrom()) {
            return;
        }
        if (slider.getValue() > valueTo) {
            slider.setValue(valueTo);
        }
        slider.setValueTo(valueTo);
    }

    public static void setPosition(Slider slider, long position) {
        setValue(slider, position);
    }

    public static void setValue(Slider slider, float value) {
        slider.setValue(Math.max(slider.getValueFrom(), Math.min(slider.getValueTo(), value)));
    }
}
