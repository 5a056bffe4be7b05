package com.obletix.definitions.rwadef3rwadef4translation.references;

import com.obletix.definitions.rwadef4.BaseUrl;
import com.obletix.definitions.rwadef4.Operation;
import com.obletix.definitions.rwadef4.Resource;
import com.obletix.definitions.rwadef4.Text;
import com.obletix.definitions.rwadef4.responses.Response;
import com.obletix.definitions.utils.jsonreferences.NonUrlEncodedJsonReference;
import com.obletix.definitions.utils.model.NamedElement;

/**
 * Builds RWADef 3.0 references (rooted at the definition, such as {@code #/sections/Pets}) and
 * tells the key under which a RWADef 4 element is held in the RWADef 3.0 maps.
 */
public class Rwadef3References {

    private static final String SECTIONS = "sections";
    private static final String SECURITY_SCHEMES = "securitySchemes";
    private static final String SETTINGS = "settings";
    private static final String SCOPES = "scopes";

    private Rwadef3References() {
    }

    /**
     * For example, section "Pets" gives "#/sections/Pets".
     */
    public static String newSectionReference(String sectionName) {
        return new NonUrlEncodedJsonReference(SECTIONS, sectionName).toString();
    }

    public static String newSecuritySchemeReference(String schemeName) {
        return new NonUrlEncodedJsonReference(SECURITY_SCHEMES, schemeName).toString();
    }

    /**
     * Scopes sit under the scheme's settings. Scheme "oauth" with scope "read" gives
     * "#/securitySchemes/oauth/settings/scopes/read".
     */
    public static String newSecuritySchemeScopeReference(String schemeName, String scopeName) {
        return new NonUrlEncodedJsonReference(SECURITY_SCHEMES, schemeName, SETTINGS, SCOPES, scopeName).toString();
    }

    /**
     * The RWADef 3.0 map key of a RWADef 4 element: resources by path, operations by lower case
     * method, texts by title, responses by status, base URLs by URL, the others by name; null for
     * anything else.
     */
    public static String resolveNameForRwadef3(Object rwadef4Element) {
        // Order matters here. Resource and Operation both implement NamedElement, so they must be
        // tested before the NamedElement branch. Otherwise they would be keyed by name instead of
        // by path or method.
        if (rwadef4Element instanceof Resource) {
            return ((Resource) rwadef4Element).path;
        } else if (rwadef4Element instanceof Operation) {
            Operation operation = (Operation) rwadef4Element;
            // A missing method gives null instead of failing. GET gives "get", which matches the
            // step used in the operation's functional path.
            return operation.method == null ? null : operation.method.name().toLowerCase();
        } else if (rwadef4Element instanceof Text) {
            return ((Text) rwadef4Element).title;
        } else if (rwadef4Element instanceof Response) {
            return ((Response) rwadef4Element).status;
        } else if (rwadef4Element instanceof BaseUrl) {
            return ((BaseUrl) rwadef4Element).url;
        } else if (rwadef4Element instanceof NamedElement) {
            return ((NamedElement) rwadef4Element).getName();
        }
        // Null means the element has no RWADef 3.0 key; callers must handle it.
        return null;
    }
}
