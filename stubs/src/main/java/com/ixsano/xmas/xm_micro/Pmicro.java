// Stand-in for the xm_micro proxy Pmicro (not served by any registry): each method forwards through its service.
package com.ixsano.xmas.xm_micro;

import fr.cantor.commore.CommoreExecutionException;
import fr.cantor.commore.CommoreInternalException;
import fr.cantor.commore.util.Out;

public class Pmicro {

	private final Pxm_micro_svc svc;

	public Pmicro(Pxm_micro_svc svc) {
		this.svc = svc;
	}

	private int call(String method, Object... args) throws CommoreInternalException, CommoreExecutionException {
		return (Integer) svc.call("Pmicro", method, args);
	}

	public int XmasReadXtal(int spNum, Out<String> xtal) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasReadXtal", spNum, xtal);
	}

	public int XmasReadSpectroPos(int spNum, Out<Integer> pos) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasReadSpectroPos", spNum, pos);
	}

	public int XmasReadPha(int spNum, String xtal, XmasPha_t param, Out<Integer> value) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasReadPha", spNum, xtal, param, value);
	}

	public int XmasReadAccVol(Out<Float> kV) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasReadAccVol", kV);
	}

	public int XmasGetWorkingDistance(Out<Float> wd) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasGetWorkingDistance", wd);
	}

	public int XmasReadCurrent(Out<Float> nA) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasReadCurrent", nA);
	}

	public int XmasReadAbsCurrent(Out<Float> pA) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasReadAbsCurrent", pA);
	}

	public int XmasReadMag(Out<Integer> mag) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasReadMag", mag);
	}

	public int XmasReadFaraday(Out<Boolean> in) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasReadFaraday", in);
	}

	public int XmasReadStagePosEx(int axis, Out<Float> um) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasReadStagePosEx", axis, um);
	}

	public int XmasSetAccVol(float kV) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasSetAccVol", kV);
	}

	public int XmasSetCurrent(float nA) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasSetCurrent", nA);
	}

	public int XmasSetFaraday(boolean in) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasSetFaraday", in);
	}

	public int XmasSetMag(int mag) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasSetMag", mag);
	}

	public int XmasSetWorkingDistance(float wd) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasSetWorkingDistance", wd);
	}

	public int XmasSetPha(int spNum, String xtal, XmasPha_t param, int value) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasSetPha", spNum, xtal, param, value);
	}

	public int XmasSetXtal(int spNum, String xtal) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasSetXtal", spNum, xtal);
	}

	public int XmasLoadSpectroAbs(int spNum, int pos) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasLoadSpectroAbs", spNum, pos);
	}

	public int XmasStartSpectro(int spNum) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasStartSpectro", spNum);
	}

	public int XmasStopSpectro(int spNum) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasStopSpectro", spNum);
	}

	public int XmasSetSpectroPos(int spNum, int pos) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasSetSpectroPos", spNum, pos);
	}

	public int XmasBacklashSpectro(int spNum) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasBacklashSpectro", spNum);
	}

	public int XmasStartPeak(int spNum, int width) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasStartPeak", spNum, width);
	}

	public int XmasVeriSp(int spNum) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasVeriSp", spNum);
	}

	public int XmasWaitVeri(int spNum, Out<XmasWaitStatus_t> status) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasWaitVeri", spNum, status);
	}

	public int XmasLoadStageAbs(int axis, float um) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasLoadStageAbs", axis, um);
	}

	public int XmasSetStagePos(int axis, float um) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasSetStagePos", axis, um);
	}

	public int XmasStartStage(int axis) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasStartStage", axis);
	}

	public int XmasStopStage(int axis) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasStopStage", axis);
	}

	public int XmasMicroFunctionInt(int func, int arg) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasMicroFunctionInt", func, arg);
	}

	public int XmasSetSlitPos(int spNum, int pos) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasSetSlitPos", spNum, pos);
	}

	public int XmasGetSlitPos(int spNum, Out<Integer> pos) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasGetSlitPos", spNum, pos);
	}

	public int XmasSetSlitSize(int spNum, int um) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasSetSlitSize", spNum, um);
	}

	public int XmasGetSlitSize(int spNum, Out<Integer> um) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasGetSlitSize", spNum, um);
	}

	public int XmasSetFPC(int spNum, boolean use) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasSetFPC", spNum, use);
	}

	public int XmasGetFPC(int spNum, Out<Boolean> use) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasGetFPC", spNum, use);
	}

	public int XmasSetSPC(int spNum, boolean use) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasSetSPC", spNum, use);
	}

	public int XmasGetSPC(int spNum, Out<Boolean> use) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasGetSPC", spNum, use);
	}
}
