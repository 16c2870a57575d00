/*
 * Applies stored tint settings to the button drawable of a CompoundButton or to the check mark of
 * a TintableCheckedTextView, and reads a CompoundButton's drawable and tint from its styled XML
 * attributes. Two flags record whether a tint list or a tint mode was set, so a null list or mode
 * can still be applied on purpose. Both apply methods change nothing when neither flag is set or
 * when there is no drawable. loadFromAttributes passes what it reads to the button's own setters
 * rather than into these fields.
 */
package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.datastore.preferences.protobuf.q0_2;

import res.Styleables;
import tint.StyledAttributes;
import viewcompat.ViewAttributes;

public final class CompoundButtonTintHelper {
    public boolean mutated;
    public ColorStateList buttonTintList = null;
    public PorterDuff.Mode buttonTintMode = null;
    /**
     * Kept apart from buttonTintList because null is itself a value that may be applied; the same
     * holds for hasTintMode and buttonTintMode.
     */
    public boolean hasTintList = false;
    public boolean hasTintMode = false;
    public final TextView view;

    /**
     * view must be a CompoundButton for applyButtonTint and loadFromAttributes, and a
     * TintableCheckedTextView for applyCheckMarkTint; otherwise the casts throw
     * ClassCastException.
     */
    public CompoundButtonTintHelper(TextView view) {
        this.view = view;
    }

    public final void applyButtonTint() {
        CompoundButton compoundButton = (CompoundButton) this.view;
        Drawable buttonDrawable = compoundButton.getButtonDrawable();
        if (buttonDrawable != null && (this.hasTintList || this.hasTintMode)) {
            // mutate() gives this drawable its own state, so tinting it leaves other drawables
            // loaded from the same resource unchanged.
            buttonDrawable = buttonDrawable.mutate();
            if (this.hasTintList) {
                buttonDrawable.setTintList(this.buttonTintList);
            }
            if (this.hasTintMode) {
                buttonDrawable.setTintMode(this.buttonTintMode);
            }
            // Copying the view's current drawable state makes a stateful tint list pick the colour
            // for the present state, such as checked, right away instead of at the next state
            // change.
            if (buttonDrawable.isStateful()) {
                buttonDrawable.setState(compoundButton.getDrawableState());
            }
            // Setting the mutated drawable back makes the button use the tinted instance.
            compoundButton.setButtonDrawable(buttonDrawable);
        }
    }

    public final void applyCheckMarkTint() {
        TintableCheckedTextView checkedTextView = (TintableCheckedTextView) this.view;
        Drawable checkMarkDrawable = checkedTextView.getCheckMarkDrawable();
        if (checkMarkDrawable == null || !(this.hasTintList || this.hasTintMode)) {
            return;
        }
        // Follows the same order as applyButtonTint: mutate, tint, sync state, then set the
        // drawable back, here for the check mark.
        checkMarkDrawable = checkMarkDrawable.mutate();
        if (this.hasTintList) {
            checkMarkDrawable.setTintList(this.buttonTintList);
        }
        if (this.hasTintMode) {
            checkMarkDrawable.setTintMode(this.buttonTintMode);
        }
        if (checkMarkDrawable.isStateful()) {
            checkMarkDrawable.setState(checkedTextView.getDrawableState());
        }
        checkedTextView.setCheckMarkDrawable(checkMarkDrawable);
    }

    public final void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        final CompoundButton compoundButton = (CompoundButton) this.view;
        final Context context = compoundButton.getContext();
        final int[] attrs2 = Styleables.compoundButton;
        final StyledAttributes styledAttributes = StyledAttributes.obtain(context, attrs, attrs2, defStyleAttr);
        final TypedArray typedArray = (TypedArray) styledAttributes.typedArray;
        ViewAttributes.saveAttributeData(compoundButton, compoundButton.getContext(), attrs2, attrs, (TypedArray) styledAttributes.typedArray, defStyleAttr);
        try {
            // Attribute 0 is only used when attribute 1 gives no drawable.
            buttonDrawable: {
                // If attribute 1 holds resource id 0, control falls to attribute 0. If the id is
                // nonzero but setting it throws Resources.NotFoundException, the exception is
                // swallowed and control also falls through. Only a successful set leaves the block
                // through the break.
                if (typedArray.hasValue(1)) {
                    final int resourceId = typedArray.getResourceId(1, 0);
                    if (resourceId != 0) {
                        try {
                            compoundButton.setButtonDrawable(q0_2.o(compoundButton.getContext(), resourceId));
                            break buttonDrawable;
                        } catch (Resources.NotFoundException ex) {
                        }
                    }
                }
                if (typedArray.hasValue(0)) {
                    final int resourceId2 = typedArray.getResourceId(0, 0);
                    if (resourceId2 != 0) {
                        compoundButton.setButtonDrawable(q0_2.o(compoundButton.getContext(), resourceId2));
                    }
                }
            }
            // The tint list and the tint mode are each applied only when their attribute is
            // present, so an absent one keeps the button's current value.
            if (typedArray.hasValue(2)) {
                compoundButton.setButtonTintList(styledAttributes.getColorStateList(2));
            }
            if (typedArray.hasValue(3)) {
                compoundButton.setButtonTintMode(TintModes.parse(typedArray.getInt(3, -1), null));
            }
        }
        finally {
            // Recycling in finally returns the styled attributes even when a setter throws;
            // typedArray must not be read after this.
            styledAttributes.recycle();
        }
    }
}
