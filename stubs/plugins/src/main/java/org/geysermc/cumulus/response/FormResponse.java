// Stand-in of Cumulus' org.geysermc.cumulus.response.FormResponse (not the real one).
package org.geysermc.cumulus.response;

public interface FormResponse {
}
