/*
 * Stand-in server (not Paper): shows Paper dialogs on the console. showDialog prints the dialog
 * and keeps it as the player's open one; "<p> press <n> [key=value ...]" clicks button n with the
 * inputs' initial values, changed by the key=value pairs, and runs its callback on this thread.
 */
package standin.dialog;

import io.papermc.paper.dialog.DialogResponseView;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;

import net.kyori.adventure.dialog.DialogLike;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.Player;

import standin.Extension;
import standin.Output;

public final class DialogExtension implements Extension {

    private final Map<UUID, DialogParts.DialogImpl> open = new HashMap<>();

    @Override
    public boolean showDialog(Player player, DialogLike dialog) {
        if (!(dialog instanceof DialogParts.DialogImpl shown)) return false;
        open.put(player.getUniqueId(), shown);
        String prefix = prefix(player);
        DialogBase base = shown.base();
        Output.line(prefix + plain(base.title()));
        // Only plain-message bodies are printed; other kinds, such as Paper's item bodies, are
        // skipped here though a client shows them.
        for (DialogBody body : base.body()) {
            if (body instanceof PlainMessageDialogBody message) Output.line(prefix + "body: " + plain(message.contents()));
        }
        for (DialogInput input : base.inputs()) Output.line(prefix + "input " + input.key() + " " + describe(input));
        List<ActionButton> buttons = buttons(shown.type());
        for (int i = 0; i < buttons.size(); i++) Output.line(prefix + "button " + (i + 1) + ": " + plain(buttons.get(i).label()));
        return true;
    }

    @Override
    public boolean line(Player player, String verb, List<String> args) {
        if (!verb.equals("press")) return false;
        String prefix = prefix(player);
        DialogParts.DialogImpl shown = open.get(player.getUniqueId());
        if (shown == null) {
            Output.line(prefix + "none open");
            return true;
        }
        List<ActionButton> buttons = buttons(shown.type());
        int number = args.isEmpty() ? 0 : parseInt(args.get(0));
        if (number < 1 || number > buttons.size()) {
            Output.line(prefix + "no button " + String.join(" ", args));
            return true;
        }
        Map<String, DialogInput> inputs = new LinkedHashMap<>();
        Map<String, Object> values = new HashMap<>();
        for (DialogInput input : shown.base().inputs()) {
            inputs.put(input.key(), input);
            values.put(input.key(), initial(input));
        }
        // "key=value" pairs; a word without '=' continues the previous value, so texts may hold spaces.
        List<String> pairs = new ArrayList<>();
        for (String arg : args.subList(1, args.size())) {
            if (arg.indexOf('=') < 0 && !pairs.isEmpty()) pairs.set(pairs.size() - 1, pairs.get(pairs.size() - 1) + " " + arg);
            else pairs.add(arg);
        }
        for (String pair : pairs) {
            int eq = pair.indexOf('=');
            DialogInput input = eq < 0 ? null : inputs.get(pair.substring(0, eq));
            Object value = input == null ? null : parse(input, pair.substring(eq + 1));
            if (value == null) {
                Output.line(prefix + "bad input " + pair);
                return true;
            }
            values.put(input.key(), value);
        }
        open.remove(player.getUniqueId());
        if (!(buttons.get(number - 1).action() instanceof DialogParts.CallbackAction action)) {
            Output.line(prefix + "closed");
        } else if (!action.use()) {
            Output.line(prefix + "expired");
        } else {
            action.callback().accept(new Response(values), player);
        }
        return true;
    }

    @Override
    public void quit(Player player) {
        open.remove(player.getUniqueId());
    }

    @Override
    public void stop() {
        open.clear();
    }

    private static String prefix(Player player) {
        return "[" + player.getName() + " dialog] ";
    }

    /** Plain text on one line: the lines of a multi-line text are joined with " / ". */
    private static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component).replace("\n", " / ");
    }

    /** The buttons in the order the client lays them out: multi-action buttons then the exit, or yes then no. */
    private static List<ActionButton> buttons(DialogType type) {
        // Types other than multi-action and confirmation give no buttons here, so unlike Paper's
        // notice dialog, which has one button, such a dialog cannot be pressed.
        List<ActionButton> buttons = new ArrayList<>();
        if (type instanceof MultiActionType multi) {
            buttons.addAll(multi.actions());
            if (multi.exitAction() != null) buttons.add(multi.exitAction());
        } else if (type instanceof ConfirmationType confirmation) {
            buttons.add(confirmation.yesButton());
            buttons.add(confirmation.noButton());
        }
        return buttons;
    }

    private static String describe(DialogInput input) {
        if (input instanceof TextDialogInput) return "text = " + initial(input);
        if (input instanceof BooleanDialogInput) return "bool = " + initial(input);
        if (input instanceof SingleOptionDialogInput options) {
            Object chosen = initial(input);
            StringJoiner ids = new StringJoiner(", ", " [", "]");
            for (SingleOptionDialogInput.OptionEntry entry : options.entries()) {
                ids.add(entry.id() + (entry.id().equals(chosen) ? "*" : ""));
            }
            return "single_option = " + (chosen == null ? "" : chosen) + ids;
        }
        if (input instanceof NumberRangeDialogInput range) {
            return "number_range = " + number((Float) initial(input)) + " [" + number(range.start()) + ".."
                    + number(range.end()) + (range.step() == null ? "" : " step " + number(range.step())) + "]";
        }
        return "unknown";
    }

    /** What the client starts the input with: an option marked initial (else the first), a slider's middle when no initial is set. */
    private static Object initial(DialogInput input) {
        if (input instanceof TextDialogInput text) return text.initial();
        if (input instanceof BooleanDialogInput bool) return bool.initial();
        if (input instanceof SingleOptionDialogInput options) {
            for (SingleOptionDialogInput.OptionEntry entry : options.entries()) if (entry.initial()) return entry.id();
            return options.entries().isEmpty() ? null : options.entries().get(0).id();
        }
        if (input instanceof NumberRangeDialogInput range) {
            return range.initial() != null ? range.initial() : (range.start() + range.end()) / 2;
        }
        return null;
    }

    /** A typed value the client could send for the input, or null when it could not. */
    private static Object parse(DialogInput input, String raw) {
        if (input instanceof TextDialogInput) return raw;
        if (input instanceof BooleanDialogInput) return raw.equals("true") || raw.equals("false") ? Boolean.valueOf(raw) : null;
        if (input instanceof SingleOptionDialogInput options) {
            for (SingleOptionDialogInput.OptionEntry entry : options.entries()) if (entry.id().equals(raw)) return raw;
            return null;
        }
        if (input instanceof NumberRangeDialogInput range) {
            try {
                float value = Float.parseFloat(raw);
                return value >= Math.min(range.start(), range.end()) && value <= Math.max(range.start(), range.end()) ? value : null;
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    private static int parseInt(String raw) {
        try {
            return Integer.parseInt(raw);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Whole numbers without ".0": 25, 1000, 2.5. */
    private static String number(float value) {
        return value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
    }

    private record Response(Map<String, Object> values) implements DialogResponseView {

        @Override
        public String getText(String key) {
            return values.get(key) instanceof String text ? text : null;
        }

        @Override
        public Boolean getBoolean(String key) {
            return values.get(key) instanceof Boolean bool ? bool : null;
        }

        @Override
        public Float getFloat(String key) {
            return values.get(key) instanceof Float number ? number : null;
        }
    }
}
