package com.miretra.foundation.hiView;

/**
 * The architecture diagram a project file holds.
 */
public interface ProjectDiagram {
}
