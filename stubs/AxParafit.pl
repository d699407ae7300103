#!/usr/bin/env perl
# Stand-in for the outside perl driver AxParafit.pl, which can't be had here.
# It takes -1 -2 -3 -4 for the dimensions, runs AxParafit from its own folder with -n1 -n2 -n3
# -n4 and the other arguments unchanged, and writes ax-RUNID.result.txt: the links of
# outfile.RUNID whose p-value is at most 0.05, or a line saying that there are none.
use strict;
use warnings;
use FindBin qw($RealBin);

my %dimensionFlags = ('-1' => '-n1', '-2' => '-n2', '-3' => '-n3', '-4' => '-n4');
my @args = map { $dimensionFlags{$_} // $_ } @ARGV;
system("$RealBin/AxParafit", @args) == 0 or exit(($? >> 8) || 1);

my ($runID) = map { $ARGV[$_ + 1] } grep { $ARGV[$_] eq '-n' } 0 .. $#ARGV;
open(my $in, '<', "outfile.$runID") or die "AxParafit.pl: cannot read outfile.$runID: $!\n";
my @significant = grep { /^Link .*p-value = (\S+)$/ && $1 <= 0.05 } <$in>;
close($in);

open(my $out, '>', "ax-$runID.result.txt") or die "AxParafit.pl: cannot write ax-$runID.result.txt: $!\n";
print $out @significant ? @significant : "No link has a p-value of at most 0.05.\n";
close($out);
