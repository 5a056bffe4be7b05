/*
 * File data type written with type "FILE": a list of accepted media types plus minimum and maximum
 * size, each null when not given, with a merge that adds media types without repeats.
 */
package com.obletix.definitions.rwadef4.types;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * File data type: the media types of the files accepted and their size bounds.
 */
public class FileDataType extends DataType<String> {

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public List<String> fileTypes;

	public Long minLength;

	public Long maxLength;

	public FileDataType() {
		super(Rwadef4Type.FILE.name());
	}

	@Override
	public DataType<String> newInstance() {
		return new FileDataType();
	}

	public FileDataType fileTypes(List<String> fileTypes) {
		this.fileTypes = fileTypes;
		return this;
	}

	/**
	 * Adds the media types not listed yet, in their order.
	 */
	public FileDataType addAllFileTypes(Collection<String> fileTypes) {
		// A null list, as fileTypes(null) leaves, is created here first.
		if (this.fileTypes == null) {
			this.fileTypes = new ArrayList<>();
		}
		// Each new type is checked against the live list as it is added, so repeats inside the
		// argument are dropped too: with ["image/png"] and input ["image/png", "image/jpeg",
		// "image/jpeg"], the list becomes ["image/png", "image/jpeg"].
		fileTypes.stream()
				.filter(fileType -> !this.fileTypes.contains(fileType))
				.forEach(this.fileTypes::add);
		return this;
	}

	public FileDataType minLength(Long minLength) {
		this.minLength = minLength;
		return this;
	}

	public FileDataType maxLength(Long maxLength) {
		this.maxLength = maxLength;
		return this;
	}

	@Override
	public FileDataType defaultValue(String defaultValue) {
		super.defaultValue(defaultValue);
		return this;
	}

	@Override
	public FileDataType enumeration(List<String> enumeration) {
		super.enumeration(enumeration);
		return this;
	}
}
