// Stand-in of Cumulus' org.geysermc.cumulus.form.Form (not the real one).
package org.geysermc.cumulus.form;

public interface Form {

    String title();
}
