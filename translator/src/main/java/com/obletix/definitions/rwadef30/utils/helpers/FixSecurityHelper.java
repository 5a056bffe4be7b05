/*
 * Removes securedBy entries that name a security scheme not declared in the contract, at the
 * contract level, on each resource and on each of its operations. The definition is edited in
 * place. Each removal adds a warning to the caller's translation result, carrying the element path
 * of the list it came from and the missing scheme name.
 */
package com.obletix.definitions.rwadef30.utils.helpers;

import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.rwadef30.model.Definition;
import com.obletix.definitions.rwadef30.model.security.SecuredBy;
import com.obletix.definitions.rwadef30.model.security.SecuredByObjectWrapper;
import com.obletix.definitions.rwadef30.model.security.SecuredByStringWrapper;
import com.obletix.definitions.utils.conversion.ConversionMessage;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.Iterator;
import java.util.List;

import static com.obletix.definitions.rwadef30.utils.helpers.FixSecurityHelper.FixSecurityHelperMessage.INVALID_SECURITY_SCHEME;

public class FixSecurityHelper {

    enum FixSecurityHelperMessage implements  ConversionMessage {

        INVALID_SECURITY_SCHEME("INTERNAL_3_INVALID_SECURITY_SCHEME_REMOVED", "RWADEF3_INVALID_SECURITY_SCHEME_REMOVED");

        private final String code;
        private final String i18nKey;

        FixSecurityHelperMessage(String code, String i18nKey) {
            this.code = code;
            this.i18nKey = i18nKey;
        }

        @Override
        public String getI18nKey() {
            return i18nKey;
        }

        @Override
        public String getCode() {
            return code;
        }
    }

    private final TranslationResult<Definition> translationResult;
    private final Definition definition;

    /**
     * Builds a fresh helper per call, and the instance keeps the passed-in result so warnings go
     * straight to the caller.
     */
    public static void fixSecurity(TranslationResult<Definition> translationResult) {
        new FixSecurityHelper(translationResult).processDefinition();
    }

    private FixSecurityHelper(TranslationResult<Definition> translationResult) {
        this.translationResult = translationResult;
        this.definition = translationResult.getResult();
    }

    public void processDefinition(){
        removeInvalidSecuredBy(new ElementPath("securedBy"), definition.contract.securedBy);
        definition.contract.resources.forEach((path, resource) -> {
            // Each resource's path is the root of its element path, and operation paths extend it
            // with the method name, so a warning names the exact securedBy list that was edited.
            ElementPath resourceElementPath = new ElementPath(path);
            removeInvalidSecuredBy(resourceElementPath.resolve("securedBy"), resource.securedBy);
            resource.operations.forEach((method, operation) -> {
                ElementPath operationPath = resourceElementPath.resolve(method.name());
                removeInvalidSecuredBy(operationPath.resolve("securedBy"), operation.securedBy);
            });
        });
    }

    private void removeInvalidSecuredBy(ElementPath elementPath, List<SecuredBy> securedByList) {
        // Iterator.remove lets entries be dropped while looping, and the entry is still held in
        // securedBy, so its name can be reported after removal.
        for (Iterator<SecuredBy> it = securedByList.iterator(); it.hasNext();) {
            SecuredBy securedBy = it.next();
            if (!isValidSecuritySchemeName(securedBy)) {
                it.remove();
                INVALID_SECURITY_SCHEME.addMessage(
                    translationResult, elementPath, ValidationMessage.Type.warning,
                    getSecuritySchemeName(securedBy)
                );
            }
        }
    }

    /**
     * Yields the scheme name for the two known wrapper kinds and null for a null entry; any other
     * SecuredBy subtype throws and stops the whole pass.
     */
    private String getSecuritySchemeName(SecuredBy securedBy) {
        if (securedBy == null) {
            return null;
        } else if (securedBy instanceof SecuredByStringWrapper) {
            return ((SecuredByStringWrapper) securedBy).value;
        } else if (securedBy instanceof SecuredByObjectWrapper) {
            return ((SecuredByObjectWrapper) securedBy).getKey();
        }
        throw new RuntimeException("Unsupported type " + securedBy);
    }

    private boolean isValidSecuritySchemeName(SecuredBy securedBy) {
        String name = getSecuritySchemeName(securedBy);
        // A null entry or a null name counts as valid, so such entries are kept and never
        // reported.
        return name == null || definition.contract.securitySchemes.containsKey(name);
    }
}
