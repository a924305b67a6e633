package com.miretra.tools.build;

import javax.swing.Box;

import org.jdom.Element;

/**
 * An operation to be performed as part of the headless task. Each operation
 * has arguments associated with it that are written to the headless XML
 * configuration as an "operation" element with "argument" children.
 */
public interface Operation {

    /**
     * BuildWizardPanel removes and re-adds whatever this returns on each selection change, so an
     * implementation must return the same panel instance every time. A new panel per call would
     * leave the old one in place.
     */
    Box getPanel();

    /**
     * @return the operation type written to the XML e.g. "check-architecture".
     */
    public String getTypeName();

    /**
     * @return brief title e.g. "Check Architecture".
     */
    public String getTitle();

    /**
     * @return Long description describing the operation this could be html or
     *         text.
     */
    public String getDescription();

    /**
     * @return brief text for display in a component.
     */
    public String toString();

    /**
     * @return true if the operation should be included in invocation otherwise
     *         false.
     */
    public Boolean getApplied();

    /**
     * @param applied true if the operation should be included in the task otherwise
     *       false.
     */
    public void setApplied(Boolean applied);

    /**
     * A utility method that transforms the current component state to an XML
     * element.
     * 
     * @return the XML representation of operation, or null if it is not applied.
     */
    Element toElement();

    /**
     * Prepares the operation from the current settings of the headless task,
     * e.g. its output directory and version.
     * 
     * @param context
     *            the current settings for the headless task.
     */
    void prepare(HeadlessConfig context);

    /**
     * @return true if the operation is valid. For example check architecture
     *         needs a source path when it is applied.
     */
    boolean isValid();

    /**
     * @return the message that should be shown to user when isValid is false.
     */
    String getValidationError();

    /**
     * This method makes sure that the UI controls are initialised based on the
     * settings in the headless config argument. If there is an operation of the
     * same type in the headless config then the UI controls are set according
     * to the argument values stored for it.
     * 
     * @param context
     *            the config of the headless task under review. This includes
     *            all operation options set by the user.
     */
    void loadSettings(HeadlessConfig context);

}
