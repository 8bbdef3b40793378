/*
 * Stand-in server (not the real Floodgate): Bedrock players are the ones joined with "bedrock";
 * sendForm prints the form and keeps it open until "<p> form ..." answers it through the form's
 * valid result handler. Buttons and components are numbered from 1 as printed.
 */
package standin.plugins;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.geysermc.cumulus.form.Form;
import org.geysermc.cumulus.form.impl.custom.CustomFormImpl;
import org.geysermc.cumulus.form.impl.simple.SimpleFormImpl;
import org.geysermc.cumulus.response.impl.CustomFormResponseImpl;
import org.geysermc.cumulus.response.impl.SimpleFormResponseImpl;
import org.geysermc.floodgate.api.FloodgateApi;

import standin.Output;

final class FloodgateStandIn implements FloodgateApi {

    // A value is a quoted text ("Base Camp", "" for empty) or one word.
    private static final Pattern VALUE = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    private final Set<UUID> bedrock = ConcurrentHashMap.newKeySet();
    private final Map<UUID, Form> open = new ConcurrentHashMap<>();

    void join(Player player) {
        bedrock.add(player.getUniqueId());
    }

    void quit(Player player) {
        bedrock.remove(player.getUniqueId());
        open.remove(player.getUniqueId());
    }

    @Override
    public boolean isFloodgatePlayer(UUID uuid) {
        return bedrock.contains(uuid);
    }

    @Override
    public boolean sendForm(UUID uuid, Form form) {
        Player player = Bukkit.getPlayer(uuid);
        if (player == null || !bedrock.contains(uuid)) return false;
        String prefix = "[" + player.getName() + " form] ";
        Output.line(prefix + form.title());
        if (form instanceof SimpleFormImpl simple) {
            if (!simple.content().isEmpty()) Output.line(prefix + "content: " + oneLine(simple.content()));
            List<String> buttons = simple.buttonTexts();
            for (int i = 0; i < buttons.size(); i++) {
                Output.line(prefix + "button " + (i + 1) + ": " + oneLine(buttons.get(i)));
            }
        } else if (form instanceof CustomFormImpl custom) {
            List<CustomFormImpl.Element> elements = custom.elements();
            for (int i = 0; i < elements.size(); i++) {
                CustomFormImpl.Element e = elements.get(i);
                Output.line(prefix + "component " + (i + 1) + " " + e.kind() + " " + e.text() + " = " + shown(e, e.defaultValue()) + options(e));
            }
        }
        // A new form replaces the one on screen.
        open.put(uuid, form);
        return true;
    }

    /**
     * A simple form takes a button number; a custom form takes one value a component in order
     * (text, dropdown option or its index from 0, true/false, number), missing ones keeping their
     * defaults. An answer the form cannot take is ignored and the form stays open.
     */
    void answer(Player player, List<String> args) {
        // Floodgate gets the response from the Bedrock client, but here it is built from console
        // words: "form 2" on a three-button form calls the handler with clickedButtonId 1. An
        // answer that cannot be used calls no handler at all, because this stub has no closed or
        // invalid handlers.
        UUID uuid = player.getUniqueId();
        Form form = open.get(uuid);
        if (form instanceof SimpleFormImpl simple) {
            int button = args.isEmpty() ? 0 : parseInt(args.get(0));
            if (button < 1 || button > simple.buttonTexts().size() || !open.remove(uuid, form)) return;
            simple.callValidResultHandler(new SimpleFormResponseImpl(button - 1));
        } else if (form instanceof CustomFormImpl custom) {
            List<String> given = new ArrayList<>();
            Matcher m = VALUE.matcher(String.join(" ", args));
            while (m.find()) given.add(m.group(1) != null ? m.group(1) : m.group(2));
            List<Object> values = new ArrayList<>();
            for (int i = 0; i < custom.elements().size(); i++) {
                CustomFormImpl.Element e = custom.elements().get(i);
                Object value = i < given.size() ? parse(e, given.get(i)) : e.defaultValue();
                if (value == null) return;
                values.add(value);
            }
            if (!open.remove(uuid, form)) return;
            custom.callValidResultHandler(new CustomFormResponseImpl(values));
        }
    }

    /**
     * The Bedrock client offers only valid choices, so this stub checks the typed text instead.
     * For dropdown options Alpha, Beta, both "beta" and "1" pick index 1, while a slider number
     * outside min..max gives null.
     */
    private static Object parse(CustomFormImpl.Element e, String text) {
        switch (e.kind()) {
            case "input":
                return text;
            case "dropdown":
                for (int i = 0; i < e.options().size(); i++) {
                    if (e.options().get(i).equalsIgnoreCase(text)) return i;
                }
                int index = parseInt(text);
                return index >= 0 && index < e.options().size() ? index : null;
            case "toggle":
                return text.equalsIgnoreCase("true") ? Boolean.TRUE : text.equalsIgnoreCase("false") ? Boolean.FALSE : null;
            default:
                try {
                    float value = Float.parseFloat(text);
                    return value >= e.min() && value <= e.max() ? value : null;
                } catch (NumberFormatException ex) {
                    return null;
                }
        }
    }

    private static String shown(CustomFormImpl.Element e, Object value) {
        if (value instanceof Integer index && e.kind().equals("dropdown")) {
            return index >= 0 && index < e.options().size() ? e.options().get(index) : "";
        }
        return value instanceof Float f ? number(f) : String.valueOf(value);
    }

    private static String options(CustomFormImpl.Element e) {
        if (e.kind().equals("dropdown")) return " [" + String.join(", ", e.options()) + "]";
        if (e.kind().equals("slider")) return " [" + number(e.min()) + ".." + number(e.max()) + " step " + number(e.step()) + "]";
        return "";
    }

    private static String number(float f) {
        return f == Math.rint(f) ? String.valueOf((long) f) : String.valueOf(f);
    }

    private static String oneLine(String text) {
        return text.replace("\n", " / ");
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
