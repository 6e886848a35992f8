package unnamed

// A serial descriptor of a type, such as a DescriptorImpl.
interface TypeDescriptor
