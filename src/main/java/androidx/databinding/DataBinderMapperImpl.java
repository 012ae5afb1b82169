/*
 * Its only work is done in the package-private constructor, which registers one mapper with the
 * merged mapper; every lookup then goes through that list.
 */
package androidx.databinding;

/**
 * The app-level mapper that DataBindingUtil creates. It hands every lookup to the app's own
 * mapper, which in turn brings in the base adapters library's mapper as its dependency.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new jp.ne.gallenor.bousai.DataBinderMapperImpl());
  }
}
