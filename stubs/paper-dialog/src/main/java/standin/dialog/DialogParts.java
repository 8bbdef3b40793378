/*
 * Stand-in server (not Paper): the data behind the stand-in of Paper's dialog API. Builders keep
 * what they are given, with the game's defaults for what they are not; the built parts are plain
 * records that DialogExtension prints and presses.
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

    public record Button(Component label, Component tooltip, int width, DialogAction action) implements ActionButton {
    }

    public static final class ButtonBuilder implements ActionButton.Builder {
        private final Component label;
        private Component tooltip;
        private int width = 150;
        private DialogAction action;

        public ButtonBuilder(Component label) {
            this.label = label;
        }

        @Override
        public ActionButton.Builder tooltip(Component tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        @Override
        public ActionButton.Builder width(int width) {
            this.width = width;
            return this;
        }

        @Override
        public ActionButton.Builder action(DialogAction action) {
            this.action = action;
            return this;
        }

        @Override
        public ActionButton build() {
            return new Button(label, tooltip, width, action);
        }
    }

    public record Base(Component title, boolean canCloseWithEscape, boolean pause, List<DialogBody> body,
                       List<DialogInput> inputs) implements DialogBase {
    }

    public static final class BaseBuilder implements DialogBase.Builder {
        private final Component title;
        private boolean canCloseWithEscape = true;
        private boolean pause = true;
        private List<DialogBody> body = List.of();
        private List<DialogInput> inputs = List.of();

        public BaseBuilder(Component title) {
            this.title = title;
        }

        @Override
        public DialogBase.Builder canCloseWithEscape(boolean canCloseWithEscape) {
            this.canCloseWithEscape = canCloseWithEscape;
            return this;
        }

        @Override
        public DialogBase.Builder pause(boolean pause) {
            this.pause = pause;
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
            return new Base(title, canCloseWithEscape, pause, body, inputs);
        }
    }

    /** A callback action; each press takes one of its uses (ClickCallback.UNLIMITED_USES never runs out). */
    public static final class CallbackAction implements DialogAction.CustomClickAction {
        private final DialogActionCallback callback;
        private int usesLeft;

        public CallbackAction(DialogActionCallback callback, ClickCallback.Options options) {
            this.callback = callback;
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

    public record PlainMessage(Component contents, int width) implements PlainMessageDialogBody {
    }

    public record TextInput(String key, Component label, int width, String initial, int maxLength) implements TextDialogInput {
    }

    public static final class TextBuilder implements TextDialogInput.Builder {
        private final String key;
        private final Component label;
        private int width = 200;
        private String initial = "";
        private int maxLength = 32;

        public TextBuilder(String key, Component label) {
            this.key = key;
            this.label = label;
        }

        @Override
        public TextDialogInput.Builder width(int width) {
            this.width = width;
            return this;
        }

        @Override
        public TextDialogInput.Builder initial(String initial) {
            this.initial = initial;
            return this;
        }

        @Override
        public TextDialogInput.Builder maxLength(int maxLength) {
            this.maxLength = maxLength;
            return this;
        }

        @Override
        public TextDialogInput build() {
            return new TextInput(key, label, width, initial, maxLength);
        }
    }

    public record BoolInput(String key, Component label, boolean initial, String onTrue, String onFalse) implements BooleanDialogInput {
    }

    public static final class BoolBuilder implements BooleanDialogInput.Builder {
        private final String key;
        private final Component label;
        private boolean initial;
        private String onTrue = "true";
        private String onFalse = "false";

        public BoolBuilder(String key, Component label) {
            this.key = key;
            this.label = label;
        }

        @Override
        public BooleanDialogInput.Builder initial(boolean initial) {
            this.initial = initial;
            return this;
        }

        @Override
        public BooleanDialogInput.Builder onTrue(String onTrue) {
            this.onTrue = onTrue;
            return this;
        }

        @Override
        public BooleanDialogInput.Builder onFalse(String onFalse) {
            this.onFalse = onFalse;
            return this;
        }

        @Override
        public BooleanDialogInput build() {
            return new BoolInput(key, label, initial, onTrue, onFalse);
        }
    }

    public record Option(String id, Component display, boolean initial) implements SingleOptionDialogInput.OptionEntry {
    }

    public record OptionInput(String key, Component label, int width, List<SingleOptionDialogInput.OptionEntry> entries)
            implements SingleOptionDialogInput {
    }

    public static final class OptionBuilder implements SingleOptionDialogInput.Builder {
        private final String key;
        private final Component label;
        private final List<SingleOptionDialogInput.OptionEntry> entries;
        private int width = 200;

        public OptionBuilder(String key, Component label, List<SingleOptionDialogInput.OptionEntry> entries) {
            this.key = key;
            this.label = label;
            this.entries = List.copyOf(entries);
        }

        @Override
        public SingleOptionDialogInput.Builder width(int width) {
            this.width = width;
            return this;
        }

        @Override
        public SingleOptionDialogInput build() {
            return new OptionInput(key, label, width, entries);
        }
    }

    public record RangeInput(String key, Component label, int width, float start, float end, Float initial, Float step)
            implements NumberRangeDialogInput {
    }

    public static final class RangeBuilder implements NumberRangeDialogInput.Builder {
        private final String key;
        private final Component label;
        private final float start;
        private final float end;
        private int width = 200;
        private Float initial;
        private Float step;

        public RangeBuilder(String key, Component label, float start, float end) {
            this.key = key;
            this.label = label;
            this.start = start;
            this.end = end;
        }

        @Override
        public NumberRangeDialogInput.Builder width(int width) {
            this.width = width;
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
            return new RangeInput(key, label, width, start, end, initial, step);
        }
    }

    public record Confirmation(ActionButton yesButton, ActionButton noButton) implements ConfirmationType {
    }

    public record MultiAction(List<ActionButton> actions, ActionButton exitAction, int columns) implements MultiActionType {
    }

    public static final class MultiActionBuilder implements MultiActionType.Builder {
        private final List<ActionButton> actions;
        private ActionButton exitAction;
        private int columns = 2;

        public MultiActionBuilder(List<ActionButton> actions) {
            this.actions = List.copyOf(actions);
        }

        @Override
        public MultiActionType.Builder columns(int columns) {
            this.columns = columns;
            return this;
        }

        @Override
        public MultiActionType.Builder exitAction(ActionButton exitAction) {
            this.exitAction = exitAction;
            return this;
        }

        @Override
        public MultiActionType build() {
            return new MultiAction(actions, exitAction, columns);
        }
    }
}
