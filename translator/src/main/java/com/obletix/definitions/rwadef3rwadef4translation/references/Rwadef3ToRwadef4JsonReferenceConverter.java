/*
 * Builds an rwadef4 JSON reference step by step while an rwadef30 reference is being resolved. The
 * listener returned by listenAndConvert receives each resolved token. A simple value copies its
 * token. A composite value resolves the rwadef4 path built so far, which must lead to a UuidMap,
 * finds the matching child there and appends that child's UUID. The accessors throw
 * IllegalStateException before listenAndConvert has been called, and calling listenAndConvert
 * again starts a new, empty listener.
 */
package com.obletix.definitions.rwadef3rwadef4translation.references;

import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.Text;
import com.obletix.definitions.rwadef4.jsonreferences.Rwadef4JsonReferences;
import com.obletix.definitions.rwadef4.technical.UuidMap;
import com.obletix.definitions.utils.jsonreferences.JsonReference;
import com.obletix.definitions.utils.jsonreferences.JsonReferenceResolutionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

class Rwadef3ToRwadef4JsonReferenceConverter {

    private final Definition rwadef4Definition;
    /**
     * Null until listenAndConvert runs; then holds the tokens and validity of the most recent
     * walk.
     */
    private InnerJsonReferenceResolutionListener jsonReferenceResolutionListener;

    private Rwadef3ToRwadef4JsonReferenceConverter(Definition rwadef4Definition) {
        this.rwadef4Definition = rwadef4Definition;
    }

    static Rwadef3ToRwadef4JsonReferenceConverter forDefinition(Definition rwadef4Definition) {
        return new Rwadef3ToRwadef4JsonReferenceConverter(rwadef4Definition);
    }

    JsonReference getRwadef4Reference() {
        checkState();
        // Built from the tokens gathered so far. If the walk failed, this may be a partial path,
        // so callers check isValidRwadef4Reference first.
        return new JsonReference(jsonReferenceResolutionListener.rwadef4Tokens);
    }

    boolean isValidRwadef4Reference() {
        checkState();
        return jsonReferenceResolutionListener.isValidReference;
    }

    private void checkState() {
        if (jsonReferenceResolutionListener == null) {
            throw new IllegalStateException(
                    "listenAndConvert method should be called before accessing resolved reference details");
        }
    }

    InnerJsonReferenceResolutionListener listenAndConvert() {
        jsonReferenceResolutionListener = new InnerJsonReferenceResolutionListener();
        return jsonReferenceResolutionListener;
    }

    class InnerJsonReferenceResolutionListener implements JsonReferenceResolutionListener {

        private final List<String> rwadef4Tokens = new ArrayList<>();
        /**
         * Starts as true and is only ever set to false, so a single failed step marks the whole
         * reference invalid while later steps still add tokens.
         */
        private boolean isValidReference = true;

        private InnerJsonReferenceResolutionListener() {
        }

        @Override
        public void onSimpleValue(String token, Object resolved) {
            rwadef4Tokens.add(token);
        }

        @Override
        public void onCompositeValue(String token, Object parent, String nextToken, Object child) {
            rwadef4Tokens.add(token);

            // The rwadef4 path so far, now ending in the container token, is resolved against the
            // rwadef4 definition. Only a UuidMap allows the child to be located by UUID below.
            JsonReference parentRwadef4Reference = new JsonReference(rwadef4Tokens);
            Optional<Object> rwadef4Parent = Rwadef4JsonReferences.resolve(rwadef4Definition, parentRwadef4Reference);

            if (!rwadef4Parent.isPresent() || !(rwadef4Parent.get() instanceof UuidMap)) {
                isValidReference = false;
                return;
            }

            UuidMap<?> rwadef4MapParent = (UuidMap<?>) rwadef4Parent.get();

            // For example, rwadef30 tokens "texts" then a text's key become rwadef4 tokens "texts"
            // then the UUID of the matching Text entry.
            Optional<UUID> uuid = findChildUUIDInMap(token, rwadef4MapParent, nextToken, child);

            if (uuid.isPresent()) {
                rwadef4Tokens.add(uuid.get().toString());
            } else {
                isValidReference = false;
            }
        }
    }

    private Optional<UUID> findChildUUIDInMap(String parentToken, UuidMap<?> parentMap, String childToken, Object child) {
        Optional<UUID> uuid;
        // Texts are matched by equal content and title, comparing each rwadef4 Text with the
        // rwadef30 Text child, which is cast without a check. The first match in map iteration
        // order wins, so texts with identical content and title all map to that one.
        if (parentToken.equals("texts")) {
            uuid = parentMap.entrySet().stream()
                    .filter(entry -> entry.getValue() instanceof Text)
                    .filter(entry -> {
                        Text rwadef4Text = (Text) entry.getValue();
                        com.obletix.definitions.rwadef30.model.Text rwadef3Text = (com.obletix.definitions.rwadef30.model.Text) child;
                        return Objects.equals(rwadef3Text.content, rwadef4Text.content) &&
                                Objects.equals(rwadef3Text.title, rwadef4Text.title);
                    })
                    .map(Map.Entry::getKey)
                    .findFirst();
        } else {
            // Any other container matches the next rwadef30 token against each entry's name from
            // resolveNameForRwadef3. The first match in iteration order is used, and no match
            // leaves the result empty.
            uuid = parentMap.entrySet().stream()
                    .filter(entry -> childToken.equals(Rwadef3References.resolveNameForRwadef3(entry.getValue())))
                    .map(Map.Entry::getKey)
                    .findFirst();
        }
        return uuid;
    }
}
