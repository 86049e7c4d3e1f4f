package androidx.databinding;

/**
 * The app-level mapper that DataBindingUtil loads by name, as the data binding compiler generates
 * it: it merges the app's own mapper (com.telrovan.mcscan.DataBinderMapperImpl).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.telrovan.mcscan.DataBinderMapperImpl());
  }
}
