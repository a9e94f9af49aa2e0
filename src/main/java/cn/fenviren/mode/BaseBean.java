package cn.fenviren.mode;

import java.io.Serializable;

/**
 * Base of the data classes that the API answers with.
 */
public class BaseBean implements Serializable {
}
