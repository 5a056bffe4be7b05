package com.obletix.definitions.utils.conversion.elementpath;

import com.google.common.base.Joiner;
import com.obletix.definitions.utils.jsonreferences.JsonReference;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A path from the definition root to one element, as named steps, some with a list index. The root
 * is the empty path.
 */
public class ElementPath {

    private final Collection<ElementPathElement> elements;

    private ElementPath(Collection<ElementPathElement> elements) {
        this.elements = elements;
    }

    /**
     * Constructs an empty ElementPath.
     * This constructor is useful if you're working on root element.
     */
    public ElementPath() {
        this.elements = new ArrayDeque<>();
    }

    /**
     * Constructs an ElementPath to a child element with given name.
     * @param name the name of child element
     */
    public ElementPath(String name) {

        this.elements = new ArrayDeque<>();
        elements.add(new ElementPathSimpleElement(name));
    }

    /**
     * Constructs an ElementPath to a an element in a list
     * with given name and index.
     * @param name the name of list element
     * @param index the index of the element
     */
    public ElementPath(String name, int index) {
        this.elements = new ArrayDeque<>();
        this.elements.add(new ElementPathListElement(name, index));
    }

    /**
     * With an empty path, size minus one is -1 and limit throws IllegalArgumentException, so the
     * root has no parent.
     */
    public ElementPath getParent() {
        Collection<ElementPathElement> childReference =
                elements.stream()
                        .limit(elements.size() - 1)
                        .collect(Collectors.toCollection(ArrayDeque::new));
        return new ElementPath(childReference);
    }

    /**
     * This is a plain string prefix test: "a.bc" counts as a child of "a.b", and every path counts
     * as a child of itself and of the root.
     */
    public boolean isChildOf(ElementPath otherPath) {
        return toString().startsWith(otherPath.toString());
    }

    /**
     * Copies the elements, so this path is never changed and each resolve returns a new path.
     */
    public ElementPath resolve(String childElementName) {
        Collection<ElementPathElement> childReference =
                new ArrayDeque<>(elements);
        childReference.add(new ElementPathSimpleElement(childElementName));
        return new ElementPath(childReference);
    }

    public ElementPath resolve(String childElementName,
                               int childElementIndex) {
        ArrayDeque<ElementPathElement> childReference =
                new ArrayDeque<>(elements);
        childReference.addLast(new ElementPathListElement(childElementName, childElementIndex));
        return new ElementPath(childReference);
    }

    /**
     * Created ElementPath of elements from given json reference.
     * @param jsonReference the JSON json reference like /foo/bar/third[0]
     * @return an ElementPath with as many elements as in JSON reference
     */
    public static ElementPath fromJsonReference(String jsonReference) {
        // Every fragment becomes a simple element, so list indices in the reference turn into
        // plain names, not list elements.
        Collection<ElementPathElement> elements = JsonReference.parse(jsonReference).unescapedFragments
                .stream()
                .map(ElementPathSimpleElement::new)
                .collect(Collectors.toCollection(ArrayDeque::new));
        return new ElementPath(elements);
    }

    /**
     * Creates a JSON reference corresponding to the current element path
     * @return the path in a standardised JSON reference format
     */
    public String toJsonReference() {
        // A list element gives two fragments, name then index, so items[2] becomes /items/2.
        List<String> unescapedFragments = elements
                .stream()
                .flatMap(element -> element.toJsonReferenceFragments().stream())
                .collect(Collectors.toList());
        return new JsonReference(unescapedFragments)
                .toString();
    }

    /**
     * String representation of ElementPath where elements are split with dots.
     * @return the element path, as dot separated fields ids.
     */
    @Override
    public String toString() {
        // Elements join with dots, e.g. paths[1].get; names holding dots or brackets are quoted by
        // each element.
        return Joiner.on(".").join(elements);
    }
}
