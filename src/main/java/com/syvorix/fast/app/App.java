/*
 * Represents one installed application as a launchable search result whose display is customized
 * by saved per-package settings. The constructor looks up those settings and builds derived
 * attributes: the label from the package manager, a display name that prefers the alternative
 * name, a subtitle showing both, and search tokens from the display name. launch starts a launch
 * intent prepared once in the constructor and then records usage through TaskExecutor. prepare
 * opens an action menu leading to hiding, the rename dialog or the priority dialog, and each of
 * them writes back to the same settings object. Equality depends only on the package manager and
 * application info.
 */
package com.syvorix.fast.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.InputType;

import androidx.appcompat.app.AlertDialog;

import com.syvorix.android.design.view.BindableEditText;
import com.syvorix.android.core.RequestGroup;
import com.syvorix.android.core.Transformation;
import com.syvorix.android.util.AppStrings;
import com.syvorix.android.util.Dimens;
import com.syvorix.android.util.TaskExecutor;
import com.syvorix.android.util.FieldDialogBuilder;
import com.syvorix.android.util.ViewPaddingKt;
import com.syvorix.android.lazy.DeferredObservable;
import com.syvorix.android.binding.VisibilityBindings;
import com.syvorix.fast.QueryTokens;
import com.syvorix.fast.R;
import com.syvorix.fast.search.action.SearchAction;
import com.syvorix.attribute.Attribute;
import com.syvorix.attribute.impl.AttributesKt;
import com.syvorix.b.a.a.combine.ObservableCombiner;
import com.syvorix.observable.transform.ListMappedValue;

import java.util.List;
import java.util.Objects;

import kotlin.text.StringsKt;

import org.threeten.bp.Instant;

public final class App implements SearchAction {
    public final LocalAppData settings;
    final PackageManager packageManager;
    public final ApplicationInfo applicationInfo;
    public final Attribute<CharSequence> label;
    final Attribute<CharSequence> name;
    public final Attribute<String> subtitle;
    final Attribute<List<String>> nameTokens;
    private final Intent launchIntent;
    private final RequestGroup icon;
    private final boolean enabled = true;
    private Transformation badge;


    public App(PackageManager packageManager, ApplicationInfo applicationInfo) {
        this.packageManager = packageManager;
        this.applicationInfo = applicationInfo;

        // Settings are looked up by package name, so everything stored for this app is keyed by
        // that name.
        settings = LocalAppData.FACTORY.getOrCreate(this.applicationInfo.packageName);

        // The label load is wrapped in a DeferredObservable and exposed as a constant attribute;
        // name and subtitle are both derived from it.
        this.label = DeferredObservable.create(() -> AttributesKt.toConstantAttribute(this.applicationInfo.loadLabel(this.packageManager)));

        //Display name
        this.name = ObservableCombiner.combine(label, AttributesKt.toAttribute(settings.alternativeName), (l, an) -> an != null ? an : l);
        //Subtitle
        this.subtitle = ObservableCombiner.combine(label, AttributesKt.toAttribute(settings.alternativeName), (l, an) -> {
            // Example: label Camera with alternative name Cam gives the subtitle Cam (Camera) and
            // the display name Cam; with no alternative name both are just Camera.
            if (an == null) {
                return l.toString();
            } else {
                return an + " (" + l + ')';
            }
        });
        //Name tokens
        this.nameTokens = name.map(n -> QueryTokens.tokenize(n == null ? "" : n.toString()));
        // Name tokens treat a null display name as the empty string before tokenizing. The icon
        // request group is keyed through AppKey by this app's package name.
        this.icon = new RequestGroup(new AppKey(this));
        // Precondition: the package has a launch activity, so the intent is non-null; construction
        // depends on it.
        Intent i = this.packageManager.getLaunchIntentForPackage(this.applicationInfo.packageName);
        assert i != null;
        // The no-animation flag is added once here, and every launch reuses the same intent.
        this.launchIntent = i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    }

    @Override
    public Transformation getBadge() {
        return badge;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public Attribute<CharSequence> getTitle() {
        return name;
    }

    @Override
    public RequestGroup getIcon() {
        return icon;
    }

    @Override
    public void launch(Context context) {
        context.startActivity(launchIntent);
        // The activity starts first; the usage update is then handed to TaskExecutor, which raises
        // openCount by one (for example 4 to 5), stamps lastOpen with the current time and saves.
        TaskExecutor.execute(() -> {
            settings.openCount.setValue(settings.openCount.getValue().longValue() + 1L);
            settings.lastOpen.setValue(Instant.now());
            settings.save();
        });
    }

    @Override
    public void prepare(Context context) {
        new FieldDialogBuilder(context)
                .setTitleSource(name.observe())
                .setItems(R.array.app_actions, (di, which) -> {
                    // Indices 0, 1 and 2 mean hide, rename and priority; they must match the
                    // order of the listed items.
                    switch (which) {
                        case 0:
                            // Hiding is written straight to settings, with no confirmation step.
                            settings.setHidden(true);
                            break;
                        case 1:
                            showRenameDialog(context);
                            break;
                        case 2:
                            showPriorityDialog(context);
                            break;
                        default:
                            // An index outside 0 to 2 means the item array and this switch no
                            // longer agree.
                            throw new IllegalStateException();
                    }
                })
                .show();
    }

    public void showRenameDialog(Context context) {
        final AlertDialog dialog = new FieldDialogBuilder(context)
                .setTitleSource(name.observe())
                .create();
        final BindableEditText editText = new BindableEditText(context);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        ViewPaddingKt.setPaddingAll(editText, Dimens.dp32);
        // The field is bound to the display name's current text; a missing data object or a null
        // value becomes the empty string.
        editText.getTextState().bind(ListMappedValue.map(this.name, v -> {
            Attribute.Data<? extends CharSequence> data = name.getValue();
            if (data != null) {
                CharSequence value = data.getValue();
                if (value != null) {
                    String s = value.toString();
                    if (s != null)
                        return s;
                }
            }
            return "";
        }));
        // The hint shows the package label, so clearing the field still shows the name the app
        // would fall back to.
        CharSequence labelValue = this.label.getValue().getValue();
        editText.setHint(labelValue == null ? "" : labelValue);
        editText.selectAll();
        editText.requestFocus();
        // Focus is requested again in a posted task, which runs once the field is attached to the
        // dialog's view.
        editText.post(editText::requestFocus);
        dialog.setView(editText);
        // Restore name clears the alternative name, so the display name and subtitle fall back to
        // the label alone.
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, AppStrings.getString(R.string.restore_name), (di, which) -> settings.setAlternativeName(null));
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, AppStrings.getString(android.R.string.ok), (di, which) -> {
            Editable newNameEditable = editText.getText();
            // Trims the entered name; an empty result clears the alternative name
            CharSequence newNameCS = newNameEditable != null ? StringsKt.trim(newNameEditable) : null;
            // Example: "  Cam  " is saved as Cam, while a name of only spaces clears the
            // alternative name, just as Restore name does.
            settings.setAlternativeName(newNameCS == null || newNameCS.length() == 0 ? null : newNameCS.toString());
        });
        // AlertDialog creates its buttons only when shown, so the Restore button's visibility is
        // bound here; it follows whether an alternative name is set.
        dialog.setOnShowListener(di -> {
            VisibilityBindings.bindVisibility(dialog.getButton(AlertDialog.BUTTON_NEGATIVE), settings.alternativeName);
        });
        dialog.show();
    }

    public void showPriorityDialog(Context context) {
        // Choices are listed from the highest priority (2) to the lowest (-1)
        final Long current = settings.priority.getValue();
        final int choice;
        // The preselected index is 2 minus the stored priority; for example priority 1 selects
        // index 1. A null or out-of-range priority throws before any dialog opens.
        if (current != null && current == -1L) {
            choice = 3;
        } else if (current != null && current == 0L) {
            choice = 2;
        } else if (current != null && current == 1L) {
            choice = 1;
        } else if (current != null && current == 2L) {
            choice = 0;
        } else {
            throw new IllegalStateException();
        }
        new FieldDialogBuilder(context)
                .setTitle(R.string.change_priority)
                .setSingleChoiceItems(R.array.priorities, choice,
                        (di, which) -> {
                            // This reverses the preselection mapping, so index 3 gives priority -1
                            // and index 0 gives 2.
                            final long priority;
                            switch (which) {
                                case 0:
                                    priority = 2;
                                    break;
                                case 1:
                                    priority = 1;
                                    break;
                                case 2:
                                    priority = 0;
                                    break;
                                case 3:
                                    priority = -1;
                                    break;
                                default:
                                    throw new IllegalStateException();
                            }
                            // The choice is saved as soon as an item is tapped; Cancel adds no
                            // write of its own.
                            settings.priority.setValue(priority);
                            settings.save();
                        })
                .setNegativeButton(android.R.string.cancel, (DialogInterface.OnClickListener) null)
                .show();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof App)) return false;
        App app = (App) o;
        // Two Apps are equal when both their package manager and application info are equal;
        // label, settings and the launch intent are not compared.
        return Objects.equals(packageManager, app.packageManager) &&
                Objects.equals(applicationInfo, app.applicationInfo);
    }

    @Override
    public int hashCode() {
        // The hash uses the same two fields with the multiplier 31 and counts a null field as 0,
        // which keeps it consistent with equals.
        int result = packageManager != null ? packageManager.hashCode() : 0;
        result = 31 * result + (applicationInfo != null ? applicationInfo.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "App(packageManager=" + packageManager + ", applicationInfo=" + applicationInfo + ")";
    }
}
