/*
 * Stand-in server (not Paper): the data behind the stand-in of Paper's dialog API. Builders keep
 * only what DialogExtension prints or acts on (titles, texts, keys, initial values, ranges, button
 * labels and actions) and take the layout settings (widths, tooltips, columns, ...) without keeping
 * them; the built parts are plain records.
 */
package standin.dialog;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.DialogRegistryEntry;
import io.papermc.paper.registry.data.dialog.action.DialogAction;
import io.papermc.paper.registry.data.dialog.action.DialogActionCallback;
import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.body.PlainMessageDialogBody;
import io.papermc.paper.registry.data.dialog.input.BooleanDialogInput;
import io.papermc.paper.registry.data.dialog.input.DialogInput;
import io.papermc.paper.registry.data.dialog.input.NumberRangeDialogInput;
import io.papermc.paper.registry.data.dialog.input.SingleOptionDialogInput;
import io.papermc.paper.registry.data.dialog.input.TextDialogInput;
import io.papermc.paper.registry.data.dialog.type.ConfirmationType;
import io.papermc.paper.registry.data.dialog.type.DialogType;
import io.papermc.paper.registry.data.dialog.type.MultiActionType;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickCallback;

public final class DialogParts {

    private DialogParts() {
    }

    public record DialogImpl(DialogBase base, DialogType type) implements Dialog {
    }

    public static final class EntryBuilder implements DialogRegistryEntry.Builder {
        private DialogBase base;
        private DialogType type;

        @Override
        public DialogRegistryEntry.Builder base(DialogBase dialogBase) {
            base = dialogBase;
            return this;
        }

        @Override
        public DialogRegistryEntry.Builder type(DialogType dialogType) {
            type = dialogType;
            return this;
        }

        public DialogBase base() {
            return base;
        }

        public DialogType type() {
            return type;
        }
    }

    public record Button(Component label, DialogAction action) implements ActionButton {
    }

    public static final class ButtonBuilder implements ActionButton.Builder {
        private final Component label;
        private DialogAction action;

        public ButtonBuilder(Component label) {
            this.label = label;
        }

        @Override
        public ActionButton.Builder tooltip(Component tooltip) {
            return this;
        }

        @Override
        public ActionButton.Builder width(int width) {
            return this;
        }

        @Override
        public ActionButton.Builder action(DialogAction action) {
            this.action = action;
            return this;
        }

        @Override
        public ActionButton build() {
            return new Button(label, action);
        }
    }

    public record Base(Component title, List<DialogBody> body, List<DialogInput> inputs) implements DialogBase {
    }

    public static final class BaseBuilder implements DialogBase.Builder {
        private final Component title;
        private List<DialogBody> body = List.of();
        private List<DialogInput> inputs = List.of();

        public BaseBuilder(Component title) {
            this.title = title;
        }

        /**
         * Ignored here. In Paper this setting decides whether Escape closes the dialog, but the
         * built Base keeps no such flag.
         */
        @Override
        public DialogBase.Builder canCloseWithEscape(boolean canCloseWithEscape) {
            return this;
        }

        /**
         * Ignored here. In Paper this decides whether the dialog pauses a singleplayer game, but
         * Base keeps no such flag.
         */
        @Override
        public DialogBase.Builder pause(boolean pause) {
            return this;
        }

        @Override
        public DialogBase.Builder body(List<? extends DialogBody> body) {
            this.body = List.copyOf(body);
            return this;
        }

        @Override
        public DialogBase.Builder inputs(List<? extends DialogInput> inputs) {
            this.inputs = List.copyOf(inputs);
            return this;
        }

        @Override
        public DialogBase build() {
            return new Base(title, body, inputs);
        }
    }

    /** A callback action; each press takes one of its uses (ClickCallback.UNLIMITED_USES never runs out). */
    public static final class CallbackAction implements DialogAction.CustomClickAction {
        private final DialogActionCallback callback;
        private int usesLeft;

        public CallbackAction(DialogActionCallback callback, ClickCallback.Options options) {
            this.callback = callback;
            // Only options.uses() is kept and options.lifetime() is dropped. In Paper a callback
            // stops working once its lifetime has passed, but this action runs out only when its
            // uses are spent.
            this.usesLeft = options.uses();
        }

        public DialogActionCallback callback() {
            return callback;
        }

        /** True when a use was left and is now taken. */
        public boolean use() {
            if (usesLeft == ClickCallback.UNLIMITED_USES) return true;
            if (usesLeft <= 0) return false;
            usesLeft--;
            return true;
        }
    }

    public record PlainMessage(Component contents) implements PlainMessageDialogBody {
    }

    public record TextInput(String key, String initial) implements TextDialogInput {
    }

    public static final class TextBuilder implements TextDialogInput.Builder {
        private final String key;
        private String initial = "";

        public TextBuilder(String key) {
            this.key = key;
        }

        @Override
        public TextDialogInput.Builder width(int width) {
            return this;
        }

        @Override
        public TextDialogInput.Builder initial(String initial) {
            this.initial = initial;
            return this;
        }

        /**
         * Ignored here. In Paper this caps how many characters the player can type, but TextInput
         * stores no cap.
         */
        @Override
        public TextDialogInput.Builder maxLength(int maxLength) {
            return this;
        }

        @Override
        public TextDialogInput build() {
            return new TextInput(key, initial);
        }
    }

    public record BoolInput(String key, boolean initial) implements BooleanDialogInput {
    }

    public static final class BoolBuilder implements BooleanDialogInput.Builder {
        private final String key;
        private boolean initial;

        public BoolBuilder(String key) {
            this.key = key;
        }

        @Override
        public BooleanDialogInput.Builder initial(boolean initial) {
            this.initial = initial;
            return this;
        }

        /**
         * Ignored here, as is onFalse. In Paper these set the text that stands for the value in
         * action templates, but BoolInput keeps only the key and the boolean initial value.
         */
        @Override
        public BooleanDialogInput.Builder onTrue(String onTrue) {
            return this;
        }

        @Override
        public BooleanDialogInput.Builder onFalse(String onFalse) {
            return this;
        }

        @Override
        public BooleanDialogInput build() {
            return new BoolInput(key, initial);
        }
    }

    public record Option(String id, boolean initial) implements SingleOptionDialogInput.OptionEntry {
    }

    public record OptionInput(String key, List<SingleOptionDialogInput.OptionEntry> entries) implements SingleOptionDialogInput {
    }

    public static final class OptionBuilder implements SingleOptionDialogInput.Builder {
        private final String key;
        private final List<SingleOptionDialogInput.OptionEntry> entries;

        public OptionBuilder(String key, List<SingleOptionDialogInput.OptionEntry> entries) {
            this.key = key;
            this.entries = List.copyOf(entries);
        }

        @Override
        public SingleOptionDialogInput.Builder width(int width) {
            return this;
        }

        @Override
        public SingleOptionDialogInput build() {
            return new OptionInput(key, entries);
        }
    }

    public record RangeInput(String key, float start, float end, Float initial, Float step) implements NumberRangeDialogInput {
    }

    public static final class RangeBuilder implements NumberRangeDialogInput.Builder {
        private final String key;
        private final float start;
        private final float end;
        private Float initial;
        private Float step;

        public RangeBuilder(String key, float start, float end) {
            this.key = key;
            this.start = start;
            this.end = end;
        }

        @Override
        public NumberRangeDialogInput.Builder width(int width) {
            return this;
        }

        @Override
        public NumberRangeDialogInput.Builder initial(Float initial) {
            this.initial = initial;
            return this;
        }

        @Override
        public NumberRangeDialogInput.Builder step(Float step) {
            this.step = step;
            return this;
        }

        @Override
        public NumberRangeDialogInput build() {
            return new RangeInput(key, start, end, initial, step);
        }
    }

    public record Confirmation(ActionButton yesButton, ActionButton noButton) implements ConfirmationType {
    }

    public record MultiAction(List<ActionButton> actions, ActionButton exitAction) implements MultiActionType {
    }

    public static final class MultiActionBuilder implements MultiActionType.Builder {
        private final List<ActionButton> actions;
        private ActionButton exitAction;

        public MultiActionBuilder(List<ActionButton> actions) {
            this.actions = List.copyOf(actions);
        }

        @Override
        public MultiActionType.Builder columns(int columns) {
            return this;
        }

        @Override
        public MultiActionType.Builder exitAction(ActionButton exitAction) {
            this.exitAction = exitAction;
            return this;
        }

        @Override
        public MultiActionType build() {
            return new MultiAction(actions, exitAction);
        }
    }
}
