package jp.ne.gallenor.bousai;

import androidx.databinding.BindingBuildInfo;

/**
 * Marker class for the data binding build. Do not use.
 */
@BindingBuildInfo
@SuppressWarnings("UnusedDeclaration")
public class DataBindingTriggerClass {
}
