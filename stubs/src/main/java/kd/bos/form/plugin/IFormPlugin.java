// Stand-in for the host platform's form plug-in: what a close callback names as its receiver.
package kd.bos.form.plugin;

public interface IFormPlugin {
}
