package org.renvano.shaded.org.apache.ignite.table;

import java.io.Serializable;

/**
 * Position in a table's change stream from which a continuous query starts or resumes.
 */
public interface ContinuousQueryWatermark extends Serializable {
}
